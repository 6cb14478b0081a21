/*
 * Base of every activity: sets the layout that getContetView names, keeps the activity in
 * MainApplication's task list while it lives, and shows one shared loading dialog for ILoading.
 */
package works.vlog.activities.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import works.MainApplication;
import works.vlog.ILoading;
import works.vlog.widget.LoadingDialog;

public abstract class BaseActivity extends AppCompatActivity implements ILoading {
    private LoadingDialog loadingDialog;

    /**
     * The layout resource set as content in onCreate, before subclasses touch their views.
     */
    protected abstract int getContetView();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContetView());
        ((MainApplication) getApplication()).addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Only untracked here: removeActivity would also call finish(), which on a recreation
        // (e.g. rotation) reaches the new instance through the shared token and closes it.
        ((MainApplication) getApplication()).getActivityTask().remove(this);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Created on first use and reused afterwards.
     */
    public LoadingDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        return loadingDialog;
    }

    @Override
    public void showLoading() {
        getLoadingDialog().show();
    }

    @Override
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
