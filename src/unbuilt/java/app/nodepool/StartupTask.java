// SDK-only cases and members cut from app.nodepool.StartupTask (built at src/main/java/app/nodepool/StartupTask.java); not compiled.
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import androidx.profileinstaller.ProfileInstallerInitializer;
import app.runners.TaskRunner;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
    /**
     * The owner argument is not stored. Mode 0 starts a chain: it schedules mode 1 on the main
     * thread, mode 1 moves mode 2 to a background thread, and mode 2 installs the profile.
     */
    public StartupTask(ProfileInstallerInitializer owner, Context context) {
        this.mode = 0;
        this.context = context;
    }
            case 0:
                Context context = this.context;
                Handler handler;
                /**
                 * On API 28 and later the handler comes from AsyncHandlers, while older levels
                 * build an ordinary Handler on the main looper.
                 */
                if (Build.VERSION.SDK_INT >= 28) {
                    handler = AsyncHandlers.create(Looper.getMainLooper());
                } else {
                    Looper looper = Looper.getMainLooper();
                    handler = new Handler(looper);
                }
                Random random = new Random();
                int i = Math.max(1000, 1);
                /**
                 * Math.max(1000, 1) is 1000, so nextInt returns 0 to 999 and the delay falls
                 * between 5000 and 5999 ms.
                 */
                int delay = random.nextInt(i) + 5000;
                handler.postDelayed(new StartupTask(context, 1), delay);
                return;
            case 1:
                Context context2 = this.context;
                TimeUnit timeUnit = TimeUnit.MILLISECONDS;
                LinkedBlockingQueue workQueue = new LinkedBlockingQueue();
                Runnable command = new StartupTask(context2, 2);
                /**
                 * With core size 0, a maximum of 1 and zero keep-alive, a single worker thread
                 * runs the task and is allowed to end once idle.
                 */
                new ThreadPoolExecutor(0, 1, 0L, timeUnit, workQueue).execute(command);
                return;
            case 2:
                ProfileSetup.install(this.context, new TaskRunner(0), ProfileSetup.DEFAULT_CALLBACK, false);
                return;
