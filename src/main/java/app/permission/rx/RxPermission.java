package app.permission.rx;

import app.permission.PermissionBuilder;
import app.permission.PermissionResult;

import com.gun0912.tedpermission.PermissionListener;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.List;

/**
 * Turns the builder's listener callback into a single result.
 */
public class RxPermission {

    public static RxPermissionBuilder create() {
        return new RxPermissionBuilder();
    }

    public static class RxPermissionBuilder extends PermissionBuilder<RxPermissionBuilder> {

        /**
         * Grant and denial both arrive through onSuccess, so callers tell them apart with
         * isGranted rather than an error path.
         */
        public Single<PermissionResult> request2() {
            return Single.create(new SingleOnSubscribe<PermissionResult>() {
                @Override
                public void subscribe(final SingleEmitter<PermissionResult> emitter) throws Exception {
                    PermissionListener listener = new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            // A null list means nothing was denied, so granted is true.
                            emitter.onSuccess(new PermissionResult(null));
                        }

                        @Override
                        public void onPermissionDenied(List<String> deniedPermissions) {
                            emitter.onSuccess(new PermissionResult(deniedPermissions));
                        }
                    };

                    try {
                        // The emitting listener must be installed before request, which throws
                        // when none is set.
                        setListener(listener);
                        request();

                    } catch (Exception e) {
                        emitter.onError(e);
                    }
                }
            });
        }
    }
}
