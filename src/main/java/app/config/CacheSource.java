/*
 * Enumerates the possible origins of loaded data, from local caches to remote sources.
 */
package app.config;

public enum CacheSource {

    Cache,

    PersistentCache,

    SessionCache,

    RemoteApi,

    EmergencyCatalog,

    Github
}
