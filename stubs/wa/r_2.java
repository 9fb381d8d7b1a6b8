// Stand-in for Google Mobile Ads' OnUserEarnedRewardListener (scrambled), for the rewarded ad kb.c_2.
package wa;

public interface r_2 {
    void onUserEarnedReward(kb.b_2 reward);
}
