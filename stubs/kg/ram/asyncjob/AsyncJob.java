// Stand-in for kg.ram.asyncjob.AsyncJob: the library is not served by the Maven registry. An
// AsyncTask that runs one piece of work off the main thread, optionally behind a progress dialog,
// and reports its result or error on the main thread. Only the members the app uses.
package kg.ram.asyncjob;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public class AsyncJob<T> extends AsyncTask<Void, Void, T> {

    /** The work, run on a background thread. */
    public interface Work<T> {
        T doWork() throws Exception;
    }

    public interface OnSuccess<T> {
        void onSuccess(T result);
    }

    public interface OnFailure {
        void onFailure(Throwable error);
    }

    private final Builder<T> mBuilder;
    private ProgressDialog mProgressDialog;
    private Throwable mError;

    private AsyncJob(Builder<T> builder) {
        mBuilder = builder;
    }

    @Override
    protected void onPreExecute() {
        if (mBuilder.mProgressContext != null) {
            mProgressDialog = new ProgressDialog(mBuilder.mProgressContext);
            mProgressDialog.setMessage(mBuilder.mProgressContext.getString(mBuilder.mProgressMessage));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    @Override
    protected T doInBackground(Void... voids) {
        try {
            return mBuilder.mWork.doWork();
        } catch (Throwable e) {
            mError = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(T result) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (mError != null) {
            if (mBuilder.mOnFailure != null) mBuilder.mOnFailure.onFailure(mError);
        } else if (mBuilder.mOnSuccess != null) {
            mBuilder.mOnSuccess.onSuccess(result);
        }
    }

    public static class Builder<T> {
        private Context mProgressContext;
        private int mProgressMessage;
        private Work<T> mWork;
        private OnSuccess<T> mOnSuccess;
        private OnFailure mOnFailure;

        /** Shows a progress dialog with this message while the work runs. */
        public Builder<T> withProgress(Context context, int messageRes) {
            mProgressContext = context;
            mProgressMessage = messageRes;
            return this;
        }

        public Builder<T> doWork(Work<T> work) {
            mWork = work;
            return this;
        }

        /** Called on the main thread with the work's result. */
        public Builder<T> onSuccess(OnSuccess<T> onSuccess) {
            mOnSuccess = onSuccess;
            return this;
        }

        /** Called on the main thread with what the work threw. */
        public Builder<T> onFailure(OnFailure onFailure) {
            mOnFailure = onFailure;
            return this;
        }

        public AsyncJob<T> build() {
            return new AsyncJob<>(this);
        }

        /** Builds the job and starts it on the thread pool; call it on the main thread. */
        public AsyncJob<T> buildAndExecute() {
            AsyncJob<T> job = build();
            job.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return job;
        }
    }
}
