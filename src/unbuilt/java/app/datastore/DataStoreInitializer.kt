package app.datastore

import android.content.Context
import android.os.Process
import android.util.Log
import androidx.datastore.core.CorruptionException
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.emptyPreferences

/**
 * Gộp hai lambda của [DataStoreHolder]:
 * `context == 0` xử lý file DataStore bị hỏng, các giá trị khác tạo danh sách migration.
 */
class DataStoreInitializer(
    val key: DataStoreHolder,
    val context: Int
) : (Any) -> Any {

    /**
     * context 0 receives the CorruptionException from the corruption handler, and any other value
     * receives the Context from produceMigrations. The wrong value type makes the cast throw.
     */
    override fun invoke(value: Any): Any = when (context) {
        0 -> {
            val exception = value as CorruptionException
            Log.w(
                DataStoreHolder::class.simpleName,
                "CorruptionException in " + key.DATA_STORE_FILE_NAME + " DataStore running in process "
                        + Process.myPid(),
                exception
            )
            // Thay dữ liệu hỏng bằng preferences rỗng
            emptyPreferences()
        }

        else -> {
            // The SharedPreferences file that is migrated has the same name as the DataStore file,
            // so both are keyed by DATA_STORE_FILE_NAME.
            val appContext = value as Context
            // Chuyển dữ liệu từ SharedPreferences cùng tên sang DataStore
            listOf(SharedPreferencesMigration(appContext, key.DATA_STORE_FILE_NAME))
        }
    }
}
