/*
 * Robolectric tests follow a push message to the notification and the ticket screen it opens, the
 * sending of the push token to the server, a crash report reaching the crash URL, and the screen
 * names that reach analytics. A job scheduler shadow installed for the whole class records every
 * job and work item ACRA enqueues, so the crash test can run the sending service itself after the
 * crashing thread ends. For that test the application class first drops ACRA's static state, and a
 * security manager turns the crash handler's process exit into an exception. call() makes one
 * ServerManager request and blocks until it is answered.
 */
package com.talvitix.checkup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.talvitix.checkup.activities.MainActivity;
import com.talvitix.checkup.activities.MyFirebaseInstanceIDService;
import com.talvitix.checkup.activities.MyFirebaseMessagingService;
import com.talvitix.checkup.activities.Splash;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.main.PersonalInfoFragment;
import com.talvitix.checkup.fragments.main.TicketFragment;
import com.talvitix.checkup.utils.SharedData;

import org.acra.ACRA;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.Permission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Push notifications, the push token, crash reports and screen tracking, as the app joins them. */
@Config(shadows = PushJobsTest.JobSchedulerKeepingWork.class)
public class PushJobsTest extends AppTestCase {

    /**
     * Phone number used as the login; per the token test, its server user id is 1001.
     */
    private static final String PHONE = "0501234567";

    @Test
    public void pushShowsNotificationWhoseTapOpensTheTicket() throws Exception {
        logIn(PHONE);
        // The tutorial is marked as seen before the notification's tap starts the app.
        SharedData.getInstance().setPrefBoolean("is_saw_tutorial", true);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // msgType "2" with msgID "7002" is the ticket update that the tap below opens.
        service.onMessageReceived(push("2", "7002", "קריאה עודכנה", "הגרר בדרך"));
        // Notifications are numbered by the second; a message a second later gets its own.
        Thread.sleep(1100);
        service.onMessageReceived(push("3", "604", "הודעה חדשה", "מבצע החודש"));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Two notifications exist because the second message came more than a second after the
        // first.
        assertEquals(2, posted.size());
        Notification ticketNotification = null;
        // The ticket notification is found by its title, since the order of posted notifications
        // is not relied on.
        for (Notification n : posted)
            if (shadowOf(n).getContentTitle().toString().equals("קריאה עודכנה")) ticketNotification = n;
        assertEquals("הגרר בדרך", shadowOf(ticketNotification).getContentText().toString());

        // Sending the content intent starts Splash with both ids as extras; Splash then starts
        // MainActivity, which shows TicketFragment with "msgId" as its argument.
        ticketNotification.contentIntent.send();
        Splash splash = follow(Splash.class);
        assertEquals("2", splash.getIntent().getStringExtra("msgType"));
        assertEquals("7002", splash.getIntent().getStringExtra("msgID"));
        MainActivity main = follow(MainActivity.class);
        TicketFragment ticket = shown(main, TicketFragment.class);
        assertEquals("7002", ticket.getArguments().getString("msgId"));
    }

    @Test
    public void dataOnlyPushIsShownWithoutCrashingTheService() {
        Map<String, String> data = new HashMap<>();
        data.put("msgType", "2");
        data.put("msgID", "7002");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender", data, null));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    private static RemoteMessage push(String msgType, String msgId, String title, String body) {
        Map<String, String> data = new HashMap<>();
        data.put("msgType", msgType);
        data.put("msgID", msgId);
        return new RemoteMessage("sender", data, new RemoteMessage.Notification(title, body));
    }

    @Test
    public void pushTokenIsSentWhenNewOrChangedOnly() {
        // The current token is read before login so that it can be compared with what is sent.
        String token = FirebaseInstanceId.getInstance().getToken();
        logIn(PHONE);
        SharedData.getInstance().setPrefBoolean("is_saw_tutorial", true);
        // The server is given a different token first, so the next start sees a change.
        call(cb -> ServerManager.getInstance().pushTokenCall("an-older-token", cb));
        int before = server.stored("UpdatePushToken").size();

        fromLauncher();
        // The first start sends the current token once, for user 1001.
        waitUntil("changed token sent at start", () -> server.stored("UpdatePushToken").size() == before + 1);
        assertEquals(token, last("UpdatePushToken").get("PushToken").getAsString());
        assertEquals("1001", last("UpdatePushToken").get("_user").getAsString());

        fromLauncher();
        // A token refresh sends the token again, even though it has not changed.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        waitUntil("refreshed token sent", () -> server.stored("UpdatePushToken").size() >= before + 2);
        // A full server round trip is made before counting, giving any post from the second start
        // time to land.
        call(cb -> ServerManager.getInstance().initCall(cb));
        assertEquals("the unchanged token at the second start sends nothing",
                before + 2, server.stored("UpdatePushToken").size());
        assertEquals(token, last("UpdatePushToken").get("PushToken").getAsString());
    }

    @Test
    @Config(application = NewProcess.class)
    public void uncaughtExceptionIsReportedToTheCrashUrl() throws Exception {
        // The static lists survive between tests, so they are cleared before this test counts on
        // them.
        int before = server.crashReports().size();
        JobSchedulerKeepingWork.jobs.clear();
        JobSchedulerKeepingWork.work.clear();
        SecurityManager previous = System.getSecurityManager();
        // The crash handler ends the process; with this manager the exit throws instead of
        // stopping the JVM.
        System.setSecurityManager(new ExitRefused());
        try {
            // The exception leaves the thread uncaught, so the default handler ACRA installed at
            // startup deals with it.
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("crash for the report");
            }, "app-worker");
            worker.start();
            // The wait for the thread lasts at most 20 seconds; the security manager is restored
            // even if the join fails.
            worker.join(20000);
        } finally {
            System.setSecurityManager(previous);
        }
        // The platform runs the job ACRA enqueued on the service the manifest declares (on a device, in :acra).
        assertEquals(1, JobSchedulerKeepingWork.work.size());
        // The job's service component is resolved through the package manager, so the service
        // class declared in the manifest is the one built and run.
        ServiceInfo declared = RuntimeEnvironment.getApplication().getPackageManager()
                .getServiceInfo(JobSchedulerKeepingWork.jobs.get(0).getService(), 0);
        Service sender = Robolectric.buildService(Class.forName(declared.name).asSubclass(Service.class)).create().get();
        // onHandleWork is looked up on the service class itself and made accessible, then run with
        // the kept intent as the platform would run it.
        Method onHandleWork = sender.getClass().getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(sender, JobSchedulerKeepingWork.work.get(0));

        assertEquals(before + 1, server.crashReports().size());
        // The new report is the entry at the old count, since reports are appended.
        JsonObject report = server.crashReports().get(before);
        // "_host" shows which host the report was posted to.
        assertEquals("crash-reports.example", report.get("_host").getAsString());
        assertTrue(report.toString(), report.get("STACK_TRACE").getAsString().contains("crash for the report"));
    }

    @Test
    public void screensSendTheirNamesToAnalytics() {
        // Earlier log entries are cleared so that only this launch's analytics hits are counted.
        ShadowLog.clear();
        MainActivity main = startLoggedIn(PHONE);
        click(main, R.id.profileImageButton);
        shown(main, PersonalInfoFragment.class);
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) hits.add(item.msg);
        // Exactly three hits, in screen order: splash, main activity, then the profile fragment.
        assertEquals(hits.toString(), 3, hits.size());
        assertTrue(hits.get(0), hits.get(0).contains("cd=SplashActivity"));
        assertTrue(hits.get(1), hits.get(1).contains("cd=MainActivity"));
        assertTrue(hits.get(2), hits.get(2).contains("cd=PersonalInfoFragment"));
    }

    /** Makes one call through the app's ServerManager and waits for its answer. */
    private static void call(java.util.function.Consumer<HttpCallback> request) {
        // A one-element array lets the callback lambda write the answer code.
        final int[] code = {0};
        request.accept((resultCode, msg, json) -> code[0] = resultCode);
        // Code 0 stands for no answer yet, so an answer of 0 could never end the wait.
        waitUntil("server answer", () -> code[0] != 0);
        assertEquals(100, code[0]);
    }

    /** The device's job scheduler, keeping the work items it is handed so the test can run them as the platform would. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class JobSchedulerKeepingWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Both lists are static and shared by every scheduler instance and test; index i of jobs
         * matches index i of work.
         */
        static final List<JobInfo> jobs = new ArrayList<>();
        static final List<Intent> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            jobs.add(job);
            work.add(item.getIntent());
            // The call is passed on to the normal shadow so the scheduler's own bookkeeping still
            // happens.
            return super.enqueue(job, item);
        }
    }

    /** The app as a new process starts it: ACRA's singleton, kept by the test JVM from an earlier test's process, is dropped first. */
    public static class NewProcess extends CarLeasingApplication {
        @Override
        protected void attachBaseContext(Context base) {
            try {
                // ACRA keeps its application in the static field mApplication; setting it to null
                // lets this process's startup set ACRA up again.
                Field started = ACRA.class.getDeclaredField("mApplication");
                started.setAccessible(true);
                started.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            Thread.setDefaultUncaughtExceptionHandler(null); // the handler the first ACRA found: none
            // The reset must come before super.attachBaseContext, so the application's own startup
            // meets the cleared state.
            super.attachBaseContext(base);
        }
    }

    /** Stands for the device ending the crashed process: the test JVM refuses the exit and goes on. */
    private static class ExitRefused extends SecurityManager {
        /**
         * Every other permission check passes, so installing this manager changes nothing but
         * exit.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // Throwing here turns System.exit from the crash handler into an exception on the
            // crashing thread, and the JVM keeps running.
            throw new SecurityException("process exit " + status);
        }
    }
}
