package com.ad.adcaffe.adview.rewardedvideo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ad.adcaffe.network.NetworkConstants;

import net.vallara.ads.R;

public class RewardedVideoActivity extends Activity {

    public static RewardedVideoView rewardedView;
    public Context context;

    Handler handler = new Handler();

    private CountDownTimer countDownTimer;
    private long remainingMillis = 0;
    private int savedCountdown = 0;
    private boolean countdownRunning = false;
    boolean rewarded = false;

    boolean tracked = false;

    Runnable closeButtonChecker = new Runnable() {
        @Override
        public void run() {
            if (rewardedView != null && rewardedView.getCloseButton().getVisibility() != View.VISIBLE) {
                if (Integer.parseInt(rewardedView.getTimer_image().getText().toString()) == savedCountdown) {
                    rewardedView.getCloseButton().setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private void dismissAndTrack() {
        if (!rewarded && !tracked) {
            tracked = true;
            if (rewardedView != null) {
                rewardedView.getTracker().reportBreakTracers(rewardedView.getAdDisplayed());
            }
        }
        finish();
    }

    public void showCloseButton() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rewardedView.getCloseButton().setVisibility(View.VISIBLE);
            }
        });


    }

    public void startCloseCountdown(final long millis) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (countdownRunning) {
                        return;
                    }
                    countdownRunning = true;
                    rewardedView.getCloseButton().setVisibility(View.GONE);
                    rewardedView.getTimer_image().setVisibility(View.VISIBLE);
                    rewardedView.getTimer_image().setText("" + millis / 1000);
                    Log.i("adcaffe", "on timer start " + millis);
                    if (remainingMillis == 0) {
                        countDownTimer = new CountDownTimer(millis, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                try {
                                    rewardedView.getTimer_image().setText("" + millisUntilFinished / 1000);

                                    remainingMillis = millisUntilFinished;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFinish() {
                                try {
                                    Log.i("adcaffe", "on finish ");
                                    rewardedView.getTimer_image().setVisibility(View.GONE);
                                    rewardedView.getCloseButton().setVisibility(View.VISIBLE);
                                    countdownRunning = false;
                                    if (rewardedView.clicked && !rewardedView.rewarded) {
                                        onRewardEarned();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    } else {
                        // Resume from the remaining time left when the countdown was stopped
                        countDownTimer = new CountDownTimer(remainingMillis + 1000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                try {
                                    rewardedView.getTimer_image().setText("" + millisUntilFinished / 1000);

                                    remainingMillis = millisUntilFinished;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFinish() {
                                try {
                                    Log.i("adcaffe", "on finish ");
                                    rewardedView.getTimer_image().setVisibility(View.GONE);
                                    rewardedView.getCloseButton().setVisibility(View.VISIBLE);
                                    countdownRunning = false;
                                    if (rewardedView.clicked && !rewardedView.rewarded) {
                                        onRewardEarned();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    public void onRewardEarned() {
        rewarded = true;
        if (rewardedView != null) {
            rewardedView.rewarded = true;
        }

        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    rewardedView.getTracker().reportRewardTracers(rewardedView.getAdDisplayed());
                    rewardedView.getRewardedvideoAdListener().onReward(rewardedView);
                    rewardedView.getCloseButton().setVisibility(View.VISIBLE);
                    rewardedView.getTimer_image().setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(NetworkConstants.logTag, "Failed to get Reward. Ad error");
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewardedvideo);
        try {
            context = this;
            rewardedView.setActivity(this);
            FrameLayout layout = (FrameLayout) findViewById(R.id.container);
            if (rewardedView.getAdDisplayed().isadm == 1 && rewardedView.getAdDisplayed().admtype == 1) {
                rewardedView.getCloseButton().setVisibility(View.GONE);
            }
            if (rewardedView != null) {
                rewardedView.getCloseButton().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            if (rewardedView != null && rewardedView.getRewardedvideoAdListener() != null) {
                                rewardedView.getRewardedvideoAdListener().onDismiss(rewardedView);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dismissAndTrack();
                    }
                });

                if ((ViewGroup) rewardedView.getParent() != null) {
                    ((ViewGroup) rewardedView.getParent()).removeView(rewardedView);
                }
                layout.addView(rewardedView);

                rewardedView.showAd(rewardedView.getmPlacementID());
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(NetworkConstants.logTag, "Failed when create RewardedVideoActivity");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countdownRunning = false;
            }
            if (rewardedView != null) {
                rewardedView.reset();
            }
            Log.i(NetworkConstants.logTag, "RewardedVideoActivity Destroy");
            rewardedView.setActivity(null);
            rewardedView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        try {
            if (remainingMillis != 0)
                if (rewardedView.getCloseButton().getVisibility() != View.VISIBLE) {
                    rewardedView.resumeVideo();
                }

            if (rewardedView.clicked && rewardedView.getCloseButton().getVisibility() != View.VISIBLE) {
                startCloseCountdown(remainingMillis);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(NetworkConstants.logTag, "Resume");
    }

    @Override
    protected void onStart() {
        handler.postDelayed(closeButtonChecker, 10000);
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            if (rewardedView != null) {
                rewardedView.pasueVideo();
            }

            if (handler != null) {
                handler.removeCallbacks(closeButtonChecker);
            }
            try {
                savedCountdown = Integer.parseInt(rewardedView.getTimer_image().getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Adcaffe", "RewardVidewActivity currentCountDownTimerCursor error");
            }
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countdownRunning = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
        Log.i(NetworkConstants.logTag, "RewardedVideoActivity Stop");
    }
}
