/*
 * A LinearLayout base for form field widgets that keeps per-field state: a string-keyed Hashtable
 * of extra values, display metadata (required, must-modify, tips, show style, index, code name), a
 * parent component link and a validation list. initWithModel is the entry point from a
 * FormItemModel. It applies the item's visibility and turns its validation entries into
 * AbsInsValidation objects, which it stores through setAbsInsValidation. startForICompResult
 * passes an intent to the hosting AEPActivity so that a result comes back through ICompForResult.
 */
package com.altalix.insforms;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.altalix.insforms.validations.AbsInsValidation;
import com.altalix.insforms.validations.IdentifyNoInsValidation;
import com.altalix.insforms.validations.MatchInsValidation;
import com.altalix.model.FormItemModel;
import com.draberia.base.AEPActivity;
import com.draberia.base.ICompForResult;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class InsCompoment extends  LinearLayout{
    public interface OnInsComomentListner{
        void triggerEvent(String event,String args);
    }

    public static final int SHOW_STYLE_DEFAULT = 0;
    public static final int SHOW_STYLE_ERROR = 1;
    public static final int SHOW_STYLE_WARN = 2;
    OnInsComomentListner insComomentListner;
    public void setOnInsComomentListner(OnInsComomentListner insComomentListner) {
        this.insComomentListner = insComomentListner;
    }

    boolean mRequired;
    private boolean mustModified;
    private String mTips;
    /**
     * Holds one of the SHOW_STYLE_* constants; InsContainer.setError sets it to SHOW_STYLE_ERROR
     * together with the tips text.
     */
    private int mShowstyle;
    private int mIndex;
    protected FormItemModel mItem;
    private String mCodeName;
    private List<AbsInsValidation> mAbsInsValidation;
    public void setHintColor(int intColor){

    };
    /**
     * Hashtable rejects null keys and values, so the put methods below skip null arguments rather
     * than store them.
     */
    private Hashtable<String, Object> mValue = new Hashtable<String, Object>();

    public InsCompoment(Context context) {
        super(context);
    }

    public InsCompoment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void putString(String key, String string) {
        if (key != null && string != null)
            mValue.put(key, string);
    }

    public void putInt(String key, int value) {
        if (key != null)
            mValue.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        mValue.put(key, value);
    }

    public void putObject(String key, Object obj) {
        if (key != null && obj != null)
            mValue.put(key, obj);
    }

    public String getString(String key) {
        // The cast throws ClassCastException when the key holds a value that is not a String, for
        // example one stored by putInt.
        return key == null ? null : (String) mValue.get(key);
    }

    public int getInt(String key, int defaultValue) {
        if (key != null) {
            // The same cast rule applies: a Boolean or String under this key throws rather than
            // returning defaultValue. Only a null or missing key yields the default.
            Integer i = (Integer) mValue.get(key);
            if (i != null)
                return i;
        }
        return defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        if (key != null) {
            Boolean b = (Boolean) mValue.get(key);
            if (b != null)
                return b;
        }
        return defaultValue;
    }

    public Object getObject(String key) {
        return key == null ? null : mValue.get(key);
    }

    public void remove(Object key) {
        if (mValue != null)
            mValue.remove(key);
    }

    public void setValue(CharSequence text) {

    }

    public String getValue() {
        return null;
    }

    public void clear() {
        if (mValue != null)
            mValue.clear();
    }


    public Object getCompomentValue() {
        return null;
    }

    public void setCompomentValue(Object object) {

    }
    private InsCompoment mParentComp;

    public InsCompoment getParentComp() {
        return mParentComp;
    }

    public void setParentComp(InsCompoment parentComp) {
        this.mParentComp = parentComp;
    }

    public String getCodeName() {
        return mCodeName;
    }

    public void setCodeName(String codeName) {
        this.mCodeName = codeName;
    }

    public void startForICompResult(Intent intent,ICompForResult iCompForResult){

        // The view's context must be an AEPActivity; any other context makes this cast throw
        // ClassCastException.
        AEPActivity baseActivity = (AEPActivity)getContext();
        baseActivity.startForICompResult(intent,iCompForResult);
    };

    public boolean ismRequired() {
        return mRequired;
    }

    public void setmRequired(boolean required) {
        this.mRequired = required;
    }

    public String getTips() {
        return mTips;
    }

    public void setTips(String tips) {
        this.mTips = tips;
    }

    public boolean isMustModified() {
        return mustModified;
    }

    public void setMustModified(boolean mustModified) {
        this.mustModified = mustModified;
    }

    public int getShowstyle() {
        return mShowstyle;
    }

    public void setShowstyle(int showstyle) {
        this.mShowstyle = showstyle;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int mIndex) {
        this.mIndex = mIndex;
    }

    public List<AbsInsValidation> getAbsInsValidation() {
        return mAbsInsValidation;
    }

    public void setAbsInsValidation(List<AbsInsValidation> mAbsInsValidation) {
        this.mAbsInsValidation = mAbsInsValidation;
    }

    public void initWithModel(FormItemModel itemModel){

        this.mItem = itemModel;
        // GONE rather than INVISIBLE, so a hidden field takes no space in the layout.
        if(mItem.isVisiable())
        {
            setVisibility(View.VISIBLE);
        }
        else
            setVisibility(View.GONE);


        List<FormItemModel.Validation> validations = mItem.getValidations();
        // With no validations the method returns here and leaves the earlier validation list in
        // place, which is still null on a fresh component.
        if(validations==null || validations.size()<=0)
            return ;

        List<AbsInsValidation> absInsValidations = new ArrayList<AbsInsValidation>();
        for (FormItemModel.Validation itemValidation:validations

                ) {
            AbsInsValidation absInsValiVal =null ;
            if("format".equals(itemValidation.getType()))
            {
                absInsValiVal = new MatchInsValidation();
            }
            else if("identify".equals(itemValidation.getType()))
            {
                absInsValiVal = new IdentifyNoInsValidation();
            }

            // An unrecognized type stops the whole loop, not just this entry. For types format,
            // other, identify only the MatchInsValidation is built and stored.
            if(absInsValiVal==null)
                break;

            // Matcher and based code are passed on only when present, so a missing one is never
            // set on the validation.
            if(itemValidation.getMatcher()!=null)
            {
                absInsValiVal.setMatch(itemValidation.getMatcher());
            }

            if(itemValidation.getBasedCode()!=null)
            {
                absInsValiVal.setBasedCode(itemValidation.getBasedCode());
            }

            absInsValiVal.setType(itemValidation.getType());
            absInsValiVal.setMessage(itemValidation.getMessage());
            absInsValidations.add(absInsValiVal);

        }

        setAbsInsValidation(absInsValidations);
    }

}
