// Stand-in for Google Mobile Ads' FullScreenContentCallback (scrambled): b = onAdDismissedFullScreenContent,
// c = onAdFailedToShowFullScreenContent, e = onAdShowedFullScreenContent.
package wa;

import com.google.android.gms.ads.FullScreenContentCallback;

public abstract class k_2 extends FullScreenContentCallback {
    public void b() {
    }

    public void c(a_2 adError) {
    }

    public void e() {
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        b();
    }

    @Override
    public void onAdShowedFullScreenContent() {
        e();
    }
}
