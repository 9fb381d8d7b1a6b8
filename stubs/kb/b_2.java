// Stand-in for Google Mobile Ads' RewardItem (scrambled).
package kb;

import com.google.android.gms.ads.rewarded.RewardItem;

public class b_2 implements RewardItem {
}
