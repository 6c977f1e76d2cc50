package com.VelmeNex.FreeClassicalRadio;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RadioActivityTest {

    @Test
    public void opensWithConnectionStatus() {
        RadioActivity activity = Robolectric.setupActivity(RadioActivity.class);
        assertEquals("Mobile data enabled", ((TextView) activity.findViewById(R.id.connection)).getText().toString());
    }
}
