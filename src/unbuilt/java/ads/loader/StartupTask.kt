// SDK-only cases and members cut from ads.loader.StartupTask (built at src/main/java/ads/loader/StartupTask.kt); not compiled.
import storage.StorageDirs
import yads.c84
import yads.oa3
import yads.tv5
import yads.ur2
import yads.zy1
            0 -> c84.a(param)
            1 -> oa3.a(param)
            2 -> tv5.a(param)
            3 -> ur2.a(param)
            4 -> zy1.a(param)
            /**
             * Cases 5 and 6 make the same two calls and differ only in the path string they pass.
             */
            5 -> a.a_2.i(param, "firebaseSessions/sessionConfigsDataStore.data")
                .also { d8.o_2.c(it) }
            6 -> a.a_2.i(param, "firebaseSessions/sessionDataStore.data")
                .also { d8.o_2.c(it) }
            /**
             * Case 7 returns the absolute path of the root storage directory for param.
             */
            7 -> StorageDirs.rootDir(param).absolutePath
