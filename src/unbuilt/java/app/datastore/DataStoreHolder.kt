/*
 * Holds one Preferences DataStore named by DATA_STORE_FILE_NAME. The delegate sends corrupt-file
 * errors to DataStoreInitializer mode 0, which logs them and starts over with empty preferences.
 * It builds migrations with mode 1, which copies SharedPreferences of the same name.
 */
package app.datastore

import android.content.Context
import androidx.datastore.core.CorruptionException
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

class DataStoreHolder(context: Context, val DATA_STORE_FILE_NAME: String) {
    val threadLocal = ThreadLocal<Any>()

    // Preferences DataStore theo tên file, có xử lý file hỏng và migration từ SharedPreferences
    @Suppress("UNCHECKED_CAST")
    private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(
        name = DATA_STORE_FILE_NAME,
        corruptionHandler = ReplaceFileCorruptionHandler(
            DataStoreInitializer(this, 0) as (CorruptionException) -> Preferences
        ),
        produceMigrations = DataStoreInitializer(this, 1) as (Context) -> List<DataMigration<Preferences>>
    )

    /**
     * The delegate is resolved once, during construction. DataStore allows only one active
     * instance per file in a process, so each file name should belong to a single holder.
     */
    val dataStore: DataStore<Preferences> = context.dataStore

}
