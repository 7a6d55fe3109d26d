/*
 * ViewModel for the VPN screen whose only work is sending report text as a LogModel to the log
 * endpoint. The posted result is ignored and nothing is observed on the main thread, so callers
 * get no feedback.
 */
package app.ui.vpn;

import android.app.Application;

import androidx.annotation.NonNull;

import com.dranorex.gamebooster.data.model.LogModel;

import app.network.ApiClient;
import app.viewmodel.BaseViewModel;

import io.reactivex.schedulers.Schedulers;

public class VpnViewModel extends BaseViewModel {

    public VpnViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Posts the report text to the VPN host's log on the io scheduler; a failure is only printed.
     */
    public void sendReport(String content) {
        addDisposable(ApiClient.getApiService().postLog(new LogModel(content))
                .subscribeOn(Schedulers.io())
                .subscribe(log -> {
                }, Throwable::printStackTrace));
    }
}
