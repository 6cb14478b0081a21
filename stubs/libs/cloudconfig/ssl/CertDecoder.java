// Stand-in for cloudconfig's CertDecoder (not served): there is no pinned certificate to install, so the
// builder is left as it is.
package cloudconfig.ssl;

import android.content.Context;

import okhttp3.OkHttpClient;

public class CertDecoder {
    public static void setCertificate(Context context, OkHttpClient.Builder builder) {
    }
}
