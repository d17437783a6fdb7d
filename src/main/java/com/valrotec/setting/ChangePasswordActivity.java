package com.valrotec.setting;

import android.app.Activity;

public class ChangePasswordActivity extends Activity {

}
