package com.oblario.coin.cn.emailfeedback;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.oblario.coin.cn.feedback.FeedbackSubmitter;

import java.util.HashMap;
import java.util.Map;

import kotlin.text.StringsKt;

/**
 * Holds the feedback form's validation state as LiveData.
 */
public final class EmailFeedbackViewModel extends ViewModel {

    private final MutableLiveData<Boolean> nameErrorLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> emailErrorLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> resultLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> enabledLiveData = new MutableLiveData<>();

    /**
     * Checks email first, then name. A failing field posts false to its own error LiveData. When
     * both pass, enabledLiveData gets true, the feedback goes out (FeedbackSubmitter) and
     * resultLiveData gets true. Must be
     * called on the main thread, because it uses setValue.
     */
    public final void validate(String name, String email) {
        if (email == null || StringsKt.trim((CharSequence) email).toString().length() == 0) {
            emailErrorLiveData.setValue(false);
        } else {
            if (name == null || StringsKt.trim((CharSequence) name).toString().length() == 0) {
                nameErrorLiveData.setValue(false);
            } else {
                enabledLiveData.setValue(true);
                Map<String, String> info = new HashMap<>();
                info.put("email", name);
                info.put("content", email);
                FeedbackSubmitter.submit(info);
                resultLiveData.setValue(true);
            }
        }
    }

    public final MutableLiveData<Boolean> getNameErrorLiveData() {
        return nameErrorLiveData;
    }

    public final MutableLiveData<Boolean> getEmailErrorLiveData() {
        return emailErrorLiveData;
    }

    public final MutableLiveData<Boolean> getResultLiveData() {
        return resultLiveData;
    }

    public final MutableLiveData<Boolean> getEnabledLiveData() {
        return enabledLiveData;
    }
}
