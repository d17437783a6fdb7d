package com.valrotec.autoanswer;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrotec.CallWaitActivity;
import com.valrotec.Common;
import com.valsavo.R;

/**
 * List screen that offers two ways to place a call: through CallWaitActivity, or a direct
 * phone-network dial of Common.iCallNumber.
 */
public class OutgoingCallChooser extends ListActivity {
	
  private String mPhoneNumber;
  private String TAG = "OutgoingCallChooser";
  private Window mWindow;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mWindow = getWindow();
    // requestFeature must come before setContentView, or it throws.
    mWindow.requestFeature(Window.FEATURE_LEFT_ICON);
    setContentView(R.layout.outgoing_account_list);
    addRow(getString(R.string.use_1xin),
        getResources().getDrawable(R.drawable.ic_launcher),
        new View.OnClickListener() {
          public void onClick(View v) {
            Intent _Intent = new Intent(OutgoingCallChooser.this, CallWaitActivity.class);
            startActivity(_Intent);
            OutgoingCallChooser.this.finish();
          }
        });
    addRow(getString(R.string.use_pstn),
            getResources().getDrawable(R.drawable.btn_call_bg),
            new View.OnClickListener() {
              public void onClick(View v) {
            	// Set before the dial starts. ACTION_CALL needs the CALL_PHONE permission.
            	Common.iCallFromPhone = true;
                Intent _Intent = new Intent(Intent.ACTION_CALL);  
                _Intent.setData(Uri.parse("tel:" + Common.iCallNumber));  
                OutgoingCallChooser.this.startActivity(_Intent);
                OutgoingCallChooser.this.finish();
              }
            });    
    // The left icon can only be set because FEATURE_LEFT_ICON was requested above.
    mWindow.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
            android.R.drawable.ic_menu_call);
    setTitle(getString(R.string.outgoing_call_chooser_call_text));
  }

  /**
   * Appends a divider and then a clickable row to acc_list_chooser_wrapper. Rows appear in the
   * order addRow is called.
   */
  private void addRow(CharSequence text, Drawable icon, View.OnClickListener callback) {
    TypedArray itemHeightStyle = obtainStyledAttributes(android.R.style.Theme, new int[] {
      android.R.attr.listPreferredItemHeight
    });
    // Row height comes from the theme's listPreferredItemHeight, or 0 if it is missing. The
    // TypedArray is recycled once read.
    int rowHeight = itemHeightStyle.getDimensionPixelSize(0, 0);
    itemHeightStyle.recycle();
    LinearLayout mLayout = (LinearLayout)findViewById(R.id.acc_list_chooser_wrapper);
    ImageView divider = new ImageView(this);
    divider.setImageResource(R.drawable.divider_horizontal_dark);
    divider.setScaleType(ImageView.ScaleType.FIT_XY);
    mLayout.addView(divider, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

    LinearLayout row = new LinearLayout(this);
    row.setFocusable(true);
    row.setClickable(true);
    row.setOrientation(LinearLayout.HORIZONTAL);
    row.setGravity(Gravity.CENTER_VERTICAL);
    row.setBackgroundResource(android.R.drawable.menuitem_background);

    ImageView iconView = new ImageView(this);
    iconView.setImageDrawable(icon);
    iconView.setScaleType(ImageView.ScaleType.FIT_XY);
    int mMargin = 6;
    // The 48 x 48 size and 6 margin are raw pixels, not dp, so the icon's look changes with screen
    // density.
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(48, 48);
    layoutParams.setMargins(mMargin, mMargin, mMargin, mMargin);
    row.addView(iconView, layoutParams);
    TextView mText = new TextView(this);
    mText.setText(text);
    mText.setTextAppearance(this, android.R.style.TextAppearance_Medium);
    mText.setTypeface(Typeface.DEFAULT_BOLD);
    row.addView(mText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    row.setOnClickListener(callback);
    mLayout.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
  }
}
