package jp.co.zalmetix.assetment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import java.nio.file.Paths;

import assetserver.AssetServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the stand-in asset server on a free port of 127.0.0.1 for each test and drives the
 * screens' dialogs while the app's worker threads talk to it.
 */
public abstract class ServerTestBase {

    protected AssetServer server;
    protected String url;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new AssetServer(Paths.get("stubs/assetserver/data.json"));
        url = "http://127.0.0.1:" + server.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Logs in as tanaka on the connection screen against the stand-in reporting this version. */
    protected LoginActivity login(String version) {
        server.version = version;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, url, "tanaka", "pass1234");
        assertEquals("ログインに成功しました", message(clickAndAwait(login, R.id.login_button)));
        return login;
    }

    protected static void type(Activity screen, String url, String user, String password) {
        ((EditText) screen.findViewById(R.id.url)).setText(url);
        ((EditText) screen.findViewById(R.id.username)).setText(user);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
    }

    /** Clicks a view and waits for the dialog that the work it starts ends with. */
    protected static AlertDialog clickAndAwait(Activity activity, int viewId) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(viewId).performClick();
        return awaitDialog(before);
    }

    /** Clicks a view and answers the confirmation dialog it opens with its positive button. */
    protected static AlertDialog clickAndConfirm(Activity activity, int viewId, String question) {
        activity.findViewById(viewId).performClick();
        return confirm(question);
    }

    /** Answers the latest dialog, which must ask the question, with its positive button. */
    protected static AlertDialog confirm(String question) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, message(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Runs the main looper until a dialog other than before and other than a progress dialog shows. */
    protected static AlertDialog awaitDialog(AlertDialog before) {
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog != before && !(dialog instanceof ProgressDialog)) {
                return dialog;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("no dialog was shown");
        return null;
    }

    protected static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    protected static String title(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getTitle());
    }
}
