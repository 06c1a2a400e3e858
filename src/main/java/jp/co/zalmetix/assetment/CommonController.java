/*
 * Keeps an activity and its root view for screen controllers and provides AsyncProcess, a runnable
 * that runs execute() on its own thread while an optional non-cancelable progress dialog is shown.
 * A caller subclasses AsyncProcess and calls start(): the dialog is shown on the calling thread
 * and the worker thread is started. The worker runs execute(), passes any exception to onError(),
 * and dismisses the dialog in finally. The outer notshowProgressDialog flag is shared by every
 * AsyncProcess of a controller and suppresses only showing the dialog, not dismissing it.
 */
package jp.co.zalmetix.assetment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;

/**
 * 共通的なアプリケーションロジックを担当する場合のスーパークラス
 * activity, viewはコンストラクタで設定される
 *
 * @param <AT> Activity
 * @param <VT> View
 */
public class CommonController<AT extends Activity, VT extends View> {
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the controller.
     */
    protected Handler mAsyncHandler = new Handler();

    /**
     * AsyncProcess declares its own field with this name, so code inside AsyncProcess uses that
     * field, not this one.
     */
    protected ProgressDialog mProgressDialog;
    /**
     * Defaults to false; when set, start() skips show() for every AsyncProcess of this controller,
     * while run() still calls dismiss().
     */
    protected boolean notshowProgressDialog;

    protected AT mActivity;
    protected VT mView;

    public CommonController(final AT activity, final VT view) {
        mActivity = activity;
        mView = view;
    }

    public AT activity() {
        return mActivity;
    }

    public VT view() {
        return mView;
    }

    /**
     * Compares two dotted version numbers part by part as numbers, so "2.10.0" is above "2.2.0".
     * A missing or non-numeric part counts as 0.
     */
    protected static int compareVersion(String version, String base) {
        String[] parts = version.split("\\.");
        String[] baseParts = base.split("\\.");
        for (int i = 0; i < Math.max(parts.length, baseParts.length); i++) {
            int difference = versionPart(parts, i) - versionPart(baseParts, i);
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int index) {
        String digits = index < parts.length ? parts[index].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /**
     * Threadで非同期処理を行うクラス
     * 処理が走っていることを通知するためにprogressDialogを表示する
     * Threadの処理終了のタイミングでprogressDialogを閉じる
     *
     * @param <T> CommonController
     */
    public abstract class AsyncProcess<T extends CommonController<AT, VT>> implements Runnable {
        public T controller;
        protected ProgressDialog mProgressDialog;
        /**
         * Created once in the constructor, so start() may be called only once per instance; a
         * second Thread.start() on the same thread throws IllegalThreadStateException.
         */
        protected Thread thread;

        /**
         * protectedのmProgressDialogをpublicにするgetter
         *
         * @return ProgressDialog
         */
        public ProgressDialog progressDialog() {
            return mProgressDialog;
        }

        /**
         * 進捗状況画面のタイトルをリソースIDで指定する
         * リソースIDが0の場合は進捗状況画面を表示しない
         *
         * @param controller
         * @param resourceId
         */
        public AsyncProcess(final T controller, final int resourceId) {
            this.controller = controller;

            mProgressDialog = null;

            // A resource id of 0 leaves mProgressDialog null, and both start() and run() then skip
            // the dialog entirely.
            if (resourceId != 0) {
                // リソースIDが設定してある場合にはProgressDialogを表示
                mProgressDialog = new ProgressDialog(controller.activity());
                mProgressDialog.setTitle(resourceId);
                mProgressDialog.setMessage(mActivity.getString(R.string.wait_a_while));
                // Not cancelable, so Back cannot close it; it closes only in run()'s finally
                // block, after execute() ends.
                mProgressDialog.setCancelable(false);
            }

            thread = new Thread(this);
        }

        /**
         * 進捗状況画面のタイトルをリソースIDまたは文字列で指定する
         * リソースIDが0の場合はsecondTitleが空でなければそれをタイトルとする
         *
         * @param controller
         * @param firstResourceId
         * @param secondTitle
         */
        public AsyncProcess(final T controller, final int firstResourceId, final String secondTitle) {
            this.controller = controller;

            mProgressDialog = null;

            // The resource id wins over the string. For example, (0, "X") gives a dialog titled X
            // and (0, "") gives none; a null secondTitle is not equal to "" and still creates a
            // dialog.
            if (firstResourceId != 0) {
                // リソースIDが設定されているとき
                mProgressDialog = new ProgressDialog(controller.activity());
                mProgressDialog.setTitle(firstResourceId);

                mProgressDialog.setMessage(mActivity.getString(R.string.wait_a_while));

                mProgressDialog.setCancelable(false);
            } else if (!"".equals(secondTitle)) {
                // タイトル文字列が空でないとき
                mProgressDialog = new ProgressDialog(controller.activity());
                mProgressDialog.setTitle(secondTitle);
                mProgressDialog.setMessage(mActivity.getString(R.string.wait_a_while));
                mProgressDialog.setCancelable(false);
            }

            thread = new Thread(this);
        }

        /**
         * 処理の開始を行う
         */
        public void start() {
            // Shown on the caller's thread before the worker starts, so it is already visible
            // while execute() runs.
            if (mProgressDialog != null && !notshowProgressDialog) {
                mProgressDialog.show();
            }
            // 処理を開始する
            thread.start();

        }

        /**
         * 例外発生時の処理を定義する
         */
        public void onError(final Exception e) {
            // Called on the worker thread by run(); the default only prints the stack trace, and
            // the dialog is still dismissed afterwards.
            e.printStackTrace();

        }

        /*
         * (非 Javadoc)
         *
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run() {
            // Runs on the thread created in the constructor; the finally block dismisses the
            // dialog whether execute() returns or throws.
            try {
                execute();
            } catch (Exception e) {
                onError(e);
            } finally {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }

        }

        /**
         * 実行する処理を定義する
         *
         * @throws Exception
         */
        public abstract void execute() throws Exception;
    }

}
