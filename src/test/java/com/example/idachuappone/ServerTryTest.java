package com.example.idachuappone;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.EditText;

import com.example.idachuappone.person.activity.LoginActivity;
import com.example.idachuappone.utils.PrefUtil;

@RunWith(RobolectricTestRunner.class)
public class ServerTryTest {
	@Test
	public void login() {
		Harness.server().reset();
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.edit_inputphone)).setText("13611112222");
		a.findViewById(R.id.btn_getsmscode).performClick();
		Harness.settle();
		((EditText) a.findViewById(R.id.edit_inputSmsCode)).setText(Harness.server().lastCode("13611112222"));
		a.findViewById(R.id.btn_next).performClick();
		Harness.settle();
		assertTrue(a.isFinishing());
		assertTrue(Harness.server().user("13611112222") != null && PrefUtil.getInstance(a).getAuth() != null);
	}
}
