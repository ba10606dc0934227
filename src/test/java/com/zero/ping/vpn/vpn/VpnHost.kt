package com.zero.ping.vpn.vpn

import ads.ConfigMappingFunction
import android.content.Context
import android.content.pm.IPackageManager
import android.net.IVpnManager
import android.os.IInterface
import android.os.ParcelFileDescriptor
import app.codec.ProxyHandler
import app.config.ConfigApiEndpoint
import app.config.ConfigApiRefresher
import app.config.ConfigApiRepository
import app.config.ConfigParser
import app.config.NodeListTest
import app.config.ProbeScope
import app.config.ProbeSuccess
import app.config.RemoteConfigManager
import app.xray.XrayController
import backend.ConfigBackend
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.lang.reflect.Proxy
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import keystore.AndroidKeyStoreProvider
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.shadows.ShadowServiceManager

/**
 * What a connect needs from the Robolectric host: the system services that VpnService.Builder
 * calls, node state endpoints on this machine, and nodes stored from the backend stand-in.
 */
class VpnHost(private val context: Context) : AutoCloseable {
    val work = File("target/backend")
    val servers = CopyOnWriteArrayList<AutoCloseable>()

    init {
        AndroidKeyStoreProvider.install()
        ConfigBackend.trustBackend(work)
        // The VPN manager hands out the tunnel, the package manager checks the app-proxy packages.
        val tunnel = File(context.cacheDir, "tun")
        ShadowServiceManager.addBinderService("vpn_management", IVpnManager::class.java, systemService(IVpnManager::class.java) { method ->
            if (method == "establishVpn") ParcelFileDescriptor.open(tunnel, ParcelFileDescriptor.MODE_CREATE or ParcelFileDescriptor.MODE_READ_WRITE) else null
        })
        ShadowServiceManager.addBinderService("package", IPackageManager::class.java, systemService(IPackageManager::class.java) { null })
        // Each test is a new process for the app, with files in a new place: the core's
        // environment, kept for the process, starts unset.
        XrayController::class.java.getDeclaredField("initializedEnv").apply { isAccessible = true }.set(null, null)
    }

    private fun <T : IInterface> systemService(type: Class<T>, answer: (String) -> Any?): T =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, _ -> answer(method.name) })

    /** A node's state endpoint on this machine, answering every request with [status]. */
    fun stateServer(status: Int = 204): Int {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 8)
        server.createContext("/state") { it.sendResponseHeaders(status, -1); it.close() }
        server.start()
        servers.add(AutoCloseable { server.stop(0) })
        return server.address.port
    }

    /** Stores the config that the backend gives for these nodes, as the app keeps a Config API result. */
    fun seedNodes(vararg statePorts: Int) {
        val list = NodeListTest.nodeList(statePorts[0])
        statePorts.forEachIndexed { i, port -> list.getJSONArray("nodes").getJSONObject(i).put("ping_port", port).put("port", port) }
        ConfigBackend(list, work, 443).use { backend ->
            val keys = JSONObject().put("keys", JSONArray().put(JSONObject().put("key_id", backend.keyId).put("public_key", backend.publicKeyBase64())))
            val repository = ConfigApiRepository(ConfigMappingFunction(4), ProxyHandler(keys.toString()))
            val request = RemoteConfigManager.buildPullRequest(
                ConfigParser.localRegion(context), ConfigParser.appVersion(context), ConfigParser.deviceIntegrity(context),
                RemoteConfigManager.getInstallCredentials(context),
            )
            ConfigApiRefresher.instance.tryStart(context, "cold_start")!!.use {
                repository.tryEndpoints(context, listOf(ConfigApiEndpoint("https://api.zeroping.test/v1/active-config", "test")), request, ProbeScope(), it) as ProbeSuccess
            }
        }
    }

    override fun close() {
        servers.forEach { it.close() }
    }
}
