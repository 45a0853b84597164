/*
 * Shows a countdown as hh:mm:ss, driven by a CountDownTimer that ticks once per second.
 * startCountdown replaces any running timer and updates the text on each tick. When the timer
 * finishes it notifies the listener and clears the text. Detaching the view cancels the timer.
 */
package com.oblario.coin.cn.lottery;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class CounterTimeTextView extends AppCompatTextView {

  private CountDownTimer  countDownTimer;
  /**
   * Holds the last value shown, in milliseconds. It is reset to 0 on cancel and on finish.
   */
  public  long            timeLeft;
  private TimeEndListener timeEndListener;

  public CounterTimeTextView(Context context) {
    super(context);
  }

  public CounterTimeTextView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public CounterTimeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  private String formatTime(long timeLeftInMillis) {
    // For example, 3725000 ms is 3725 s, which shows as 01:02:05. Hours do not wrap, so 90000000
    // ms shows 25:00:00.
    long hours = (timeLeftInMillis / 1000) / 3600;
    long minutes = ((timeLeftInMillis / 1000) % 3600) / 60;
    long seconds = (timeLeftInMillis / 1000) % 60;

    return String.format("%02d:%02d:%02d", hours, minutes, seconds);
  }

  void cancelTimer() {
    // If no timer is running this does nothing, and the listener and timeLeft keep their values.
    if (countDownTimer != null) {
      countDownTimer.cancel();
      countDownTimer = null;
      timeEndListener = null;
      timeLeft = 0L;
    }
  }

  public void startCountdown(long timeLeftInMillis, TimeEndListener timeEndListener) {
    cancelTimer();
    this.timeEndListener = timeEndListener;
    // Shows the starting value right away, before the first tick arrives.
    setTimeText(timeLeftInMillis);
    countDownTimer = new CountDownTimer(timeLeftInMillis, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {
        setTimeText(millisUntilFinished);
      }

      @Override
      public void onFinish() {
        if (CounterTimeTextView.this.timeEndListener != null) {
          CounterTimeTextView.this.timeEndListener.timeEnd();
        }
        timeLeft = 0L;
        setText("");
      }
    };
    countDownTimer.start();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    cancelTimer();
  }


  public void setTimeText(long timeLeftInMillis) {
    timeLeft = timeLeftInMillis;
    final String formattedTime = formatTime(timeLeft);
    setText(formattedTime);
  }

  interface TimeEndListener {
    void timeEnd();
  }
}
