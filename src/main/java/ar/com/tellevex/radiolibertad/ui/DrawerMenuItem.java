/*
 * Holds one navigation drawer entry: a label string resource, an icon, a target activity class, an
 * authentication flag and two background resources. getBackground returns whichever background
 * matches the selection flag. The selection flag and a text badge are the only values that can
 * change after construction.
 */
package ar.com.tellevex.radiolibertad.ui;

import android.content.Context;

public class DrawerMenuItem {

	private String mBadge;
    private boolean mIsSelected;
	private boolean mRequiereAutenticacion;
	private Class<?> mActivityClass;
	private int mIcon;
	private int mStringRes;
	private int mBackground;
	private int mSelectedBackground;

	/**
	 * Entries built with this constructor never require authentication.
	 */
	public DrawerMenuItem(int stringRes, int icon, Class<?> activityClass, int background, int selectedBackground) {
		mIcon = icon;
		mStringRes = stringRes;
		mActivityClass = activityClass;
		mRequiereAutenticacion = false;
		mBackground = background;
		mSelectedBackground = selectedBackground;
	}

	public DrawerMenuItem(int stringRes, int icon, Class<?> activityClass, int background, int selectedBackground,
                          boolean requiereAutenticacion) {
		
		mIcon = icon;
		mStringRes = stringRes;
		mActivityClass = activityClass;
		mRequiereAutenticacion = requiereAutenticacion;
		mBackground = background;
		mSelectedBackground = selectedBackground;
	}

	public String getText(Context context) {
		return context.getString(mStringRes);
	}

	public Class<?> getActivityClass() {
		return mActivityClass;
	}

	public boolean getRequiereAutenticacion() {
		return mRequiereAutenticacion;
	}

	public int getIcon() {
		return mIcon;
	}

	/**
	 * A new item is unselected, since mIsSelected starts false, so it shows mBackground until
	 * setIsSelected(true) is called.
	 */
	public int getBackground()
    {
        if (mIsSelected)
        {
            return mSelectedBackground;
        }
        else
        {
            return mBackground;
        }
    }

    public void setIsSelected(boolean isSelected)
    {
        mIsSelected = isSelected;
    }

    public boolean isSelected()
    {
        return mIsSelected;
    }

    public void setBadge(String value)
    {
        mBadge = value;
    }

    public String getBadge()
    {
        return mBadge;
    }

    public boolean hasBadge()
    {
        // A badge of null, "" or only whitespace such as "  " counts as absent, while "3" counts
        // as present.
        return mBadge != null && !mBadge.trim().equals("");
    }
	
}
