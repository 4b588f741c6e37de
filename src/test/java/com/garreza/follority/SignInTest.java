/*
 * Checks that signing in against the stub server initializes the app and opens the main screen,
 * which shows the signed-in customer's name.
 */
package com.garreza.follority;

import android.widget.TextView;

import com.garreza.follority.activity.InitializeActivity;
import com.garreza.follority.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SignInTest extends AppTest {

    @Test
    public void signInOpensTheMainScreen() throws Exception {
        InitializeActivity init = signIn().get();
        assertTrue(App.getInstance().isInitialized());
        // Opens the activity that sign-in started.
        MainActivity main = next(init, MainActivity.class);
        assertEquals("The Customer", ((TextView) main.findViewById(R.id.customer_name)).getText().toString());
    }
}
