package com.oblario.coin.cn.emailfeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmailFeedbackViewModelTest {

    @Test
    public void validateChecksTrimmedEmailThenName() {
        EmailFeedbackViewModel blankEmail = new EmailFeedbackViewModel();
        blankEmail.validate("", "   ");
        assertEquals(Boolean.FALSE, blankEmail.getEmailErrorLiveData().getValue());
        assertNull(blankEmail.getNameErrorLiveData().getValue());
        assertNull(blankEmail.getEnabledLiveData().getValue());

        EmailFeedbackViewModel blankName = new EmailFeedbackViewModel();
        blankName.validate(" \t", "a@b.c");
        assertNull(blankName.getEmailErrorLiveData().getValue());
        assertEquals(Boolean.FALSE, blankName.getNameErrorLiveData().getValue());
        assertNull(blankName.getEnabledLiveData().getValue());

        EmailFeedbackViewModel filled = new EmailFeedbackViewModel();
        filled.validate(" Ann ", "a@b.c");
        assertEquals(Boolean.TRUE, filled.getEnabledLiveData().getValue());
        assertNull(filled.getNameErrorLiveData().getValue());
    }
}
