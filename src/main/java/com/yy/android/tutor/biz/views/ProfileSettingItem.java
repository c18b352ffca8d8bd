/*
 * Builds one settings row from XML attributes by inflating a fixed layout into itself and filling
 * its icons, title, background, divider and "new" badge. The constructor chain ends in the
 * four-argument constructor, which reads the attributes, inflates the layout and applies them
 * once. After that, only the value text (setItemValue) and the click listener can change.
 */
package com.yy.android.tutor.biz.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edu.base.edubase.views.DividerLine;
import com.yy.android.tutor.stuonetoone.R;

public class ProfileSettingItem extends RelativeLayout {

	private String title;

	private int backgroundResId = 0;
	private int leftIconResId = 0;
	private int rightIconResId = 0;
	private boolean dividerVisible = true;
	private boolean showNew = false;

	private RelativeLayout settingItemGroup = null;

	private ImageView rightIcon = null;
	private ImageView leftIcon = null;
	private ImageView newIcon;
	private TextView nameText = null;
	private TextView valueText = null;
	private DividerLine divider = null;
	private OnClickListener onClickListener = null;

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Clicks go to the inflated inner group, not to this layout. Before inflation the group is
		// null, so a listener set then is dropped without an error.
		if (settingItemGroup != null) {
			settingItemGroup.setOnClickListener(l);
		}
	}

	public ProfileSettingItem(Context context) {
		this(context, null);
	}

	public ProfileSettingItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProfileSettingItem(Context context, AttributeSet attrs,
			int defStyle) {
		this(context, attrs, defStyle, 0);
	}

	public ProfileSettingItem(Context context, AttributeSet attrs, int defStyle,
			int defStyle2) {
		// The extra style argument is not passed on; only defStyle reaches the parent constructor.
		super(context, attrs, defStyle);
		// A resource id of 0 means unset.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ProfileSettingItem);
		if (a != null) {
			backgroundResId = a.getResourceId(R.styleable.ProfileSettingItem_itemBackground, 0);
			leftIconResId = a.getResourceId(R.styleable.ProfileSettingItem_leftIcon, 0);
			rightIconResId = a.getResourceId(R.styleable.ProfileSettingItem_rightIcon, 0);
			CharSequence titleText = a.getText(R.styleable.ProfileSettingItem_itemTitle);
			// A missing title stays null, and TextView shows null as empty text.
			title = titleText != null ? titleText.toString() : null;
			dividerVisible = a.getBoolean(R.styleable.ProfileSettingItem_showDivider, true);
			showNew = a.getBoolean(R.styleable.ProfileSettingItem_showNew, false);

			a.recycle();
		}

		 // The layout is attached as children of this view, so the lookups below search inside it.
		 inflate(context, R.layout.student_setting_item, this);

		settingItemGroup = (RelativeLayout) findViewById(R.id.setting_item_group);
		leftIcon = (ImageView) findViewById(R.id.item_icon_left);
		rightIcon = (ImageView) findViewById(R.id.item_icon_right);
		nameText = (TextView) findViewById(R.id.item_name);
		valueText = (TextView) findViewById(R.id.item_value);
		divider = (DividerLine) findViewById(R.id.item_divider);
		newIcon = (ImageView) findViewById(R.id.is_new);

		if (showNew) {
		    newIcon.setVisibility(View.VISIBLE);
		} else {
		    newIcon.setVisibility(View.GONE);
		}

		// With no background attribute the background is cleared, rather than left as whatever the
		// layout set.
		if (backgroundResId != 0) {
			settingItemGroup.setBackgroundResource(backgroundResId);
		} else {
			settingItemGroup.setBackground(null);
		}

		// Each icon is cleared when its id is 0, so a row without icons shows empty ImageViews
		// instead of the layout's defaults.
		if (leftIconResId != 0) {
			leftIcon.setImageResource(leftIconResId);
		} else {
			leftIcon.setImageDrawable(null);
		}

		if (rightIconResId != 0) {
			rightIcon.setImageResource(rightIconResId);
		} else {
			rightIcon.setImageDrawable(null);
		}

		nameText.setText(title);

		if (dividerVisible) {
			divider.setVisibility(View.VISIBLE);
		} else {
			divider.setVisibility(View.GONE);
		}
	}

	/**
	 * This is the only public way to change the right-hand text after construction; null shows as
	 * empty.
	 */
	public void setItemValue(String value) {
		valueText.setText(value);
	}
}
