/*
 * Hosts InsForm fragments inside one tagged root view and builds them from an InsContainerModel,
 * either parsed from JSON with fastjson or passed in directly. Each init method clears the root
 * and the form list. AddWithFormModel then creates a form, attaches it through a fragment
 * transaction and fills it with one widget per item, choosing the widget class from the item type.
 * In SINGLE_MODE the model's current form id decides which form stays visible; setActivedForm
 * applies it after loading and the fold listener changes it. getActivedForm, getActivedForms and
 * setError read that id to find the form they act on.
 */
package com.altalix.insforms;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.altalix.model.FormItemModel;
import com.altalix.model.FormModel;
import com.altalix.model.InsContainerModel;
import com.draberia.zzb.R;

import java.util.ArrayList;
import java.util.List;

public class InsContainer extends InsCompoment {
    public static final String TAG = "InsContainer";

    /**
     * Every form added through addInsForm, in insertion order; setActivedForm, getFormById and the
     * fold listener scan this list.
     */
    ArrayList<com.altalix.insforms.InsForm> mInsFroms = new ArrayList<>();
    InsContainerModel mContainerModel;
    /**
     * Result list reused by getActivedForms, which clears and refills it on each call.
     */
    ArrayList<com.altalix.insforms.InsForm> mActiviedForms = new ArrayList<>();
    ViewGroup mFormRoowView;

    public static final int SINGLE_MODE = 0;
    public static final int MUTIPLE_MODE = 1;
    /**
     * In MUTIPLE_MODE the container hides no forms and getActivedForms returns all of them.
     */
    int mMode = SINGLE_MODE;
    public InsContainer(Context context) {
        super(context);
        initWidget(null);
    }


    public void setMode(int pMode){
        mMode = pMode;
    }

    public int getMode(){
        return mMode;
    }

    public InsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWidget(null);
    }

    private void initWidget(TypedArray typedArray) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout to the container, but the form fragments
        // go into the tagged view found next.
        View view = inflater.inflate(R.layout.layout_insfragment_empty, this);
        mFormRoowView = (ViewGroup) view.findViewWithTag("ll_root_view_tag");
        // A fragment transaction needs a view id, so one is derived from the root's hash code.
        // 0x9F000000 is a negative int literal, so the remainder takes the hash code's sign, and
        // Math.abs brings it into 0 to 1627389951. Adding 0x11000000 keeps the id positive and
        // below Integer.MAX_VALUE. Example: hash code 100 gives a remainder of 100 and the id
        // 0x11000064.
        int insFrameId = 0x11000000 +Math.abs(mFormRoowView.hashCode()%0x9F000000);
        mFormRoowView.setId(insFrameId);
        Log.w(TAG, "@@container mode:"+mMode );
        for (InsForm form: mInsFroms
                ) {
            attachInsFromTo(form);
        }
    }

    private void attachInsFromTo(com.altalix.insforms.InsForm insForm)
    {
        // The context must be an Activity. commit schedules the add, so the fragment's view
        // appears in the root view when the transaction runs, not when this method returns.
        Activity activity = (Activity) getContext();
        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Log.d(TAG,"@@@add id:"+mFormRoowView.getId());
        transaction.add(mFormRoowView.getId(),insForm);
        transaction.commit();
    }

    public com.altalix.insforms.InsForm getFormById(String id)
    {
        if(mInsFroms!=null)
        {
            for (InsForm form:mInsFroms
                 ) {
                // Forms are matched by the absolute hash code of the id string: "a" hashes to 97
                // and matches a form whose getFormId is 97. A null id throws NullPointerException.
                if(form.getFormId()==Math.abs(id.hashCode()))
                {
                    return form;
                }
            }
        }

        return null;
    }

    public void addInsForm(com.altalix.insforms.InsForm insForm)
    {
        mInsFroms.add(insForm);
        if(null!=mFormRoowView)
            attachInsFromTo(insForm);
    }

    public interface OnFormAddItemLisnter{
        public void onItemAdd(InsForm form,InsCompoment insComponent, FormItemModel pFormItemModel);
    }


    private InsForm.OnFormFoldListener mFormFoldListener = new InsForm.OnFormFoldListener() {
        @Override
        public void onFormFold(InsForm form,boolean fold) {
            // Only SINGLE_MODE reacts. fold true shows this form's root view again; fold false
            // makes this form current in the model and hides every other form.
            if(mMode==SINGLE_MODE)
            {
                if(fold)
                    form.setRootViewVisiable(true);
                else {
                    mContainerModel.setCurrentFormId(""+form.getmId());
                    for (InsForm curform: mInsFroms
                            ) {
                        if(curform!=form)
                        {
                            curform.setRootViewVisiable(false);
                        }
                    }
                }
            }

        }
    };

    OnFormAddItemLisnter mOnFormAddItemLisnter;

    /**
     * The item type selects the widget class. An unknown type leaves insCompoment null, and the
     * item is skipped.
     */
    private void formAddItem(InsForm pInsForm, FormItemModel pFormItemModel) {
        if(pInsForm!=null && pFormItemModel!=null && pFormItemModel.getTypz()!=null)
        {
            InsCompoment insCompoment = null;
            if(pFormItemModel.getTypz().equals("text")){
                InsEditText insEditText = null;
                insCompoment=insEditText = new InsEditText(getContext());

                // 处理特殊情况
                //车牌号添加字母键盘
                String code = pFormItemModel.getCode();
                if ("car.specific.license".equals(code) && insCompoment instanceof InsEditText) {
                    insEditText = (InsEditText) insCompoment;
                    insEditText.setValidType(InsEditText.VALID_PLATFORM);
                }
            }else if(pFormItemModel.getTypz().equals("select")){
                insCompoment = new InsSpinner(getContext());
            }else if(pFormItemModel.getTypz().equals("label")){
                insCompoment = new InsLabel(getContext());
            }else if(pFormItemModel.getTypz().equals("date")){
                insCompoment = new InsDatePickLabel(getContext());
            } else if (pFormItemModel.getTypz().equals("slipe")) {
                insCompoment = new InsSlipeButton(getContext());
            } else if ("button".equals(pFormItemModel.getTypz())) {
                insCompoment = new InsButton(getContext());
            } else if ("dateRange".equals(pFormItemModel.getTypz())) {
                insCompoment = new InsDateLineLabel(getContext());
                ((InsDateLineLabel) insCompoment).setType(InsDateLineLabel.TYPE_FAST);
            }

            if (insCompoment == null) {
                return;
            }

            // The listener runs before initWithModel and before the widget is added to the form,
            // so it receives the bare widget.
            if(mOnFormAddItemLisnter!=null)
            {
                mOnFormAddItemLisnter.onItemAdd(pInsForm,insCompoment,pFormItemModel);
            }

            insCompoment.initWithModel(pFormItemModel);
            pInsForm.addView(insCompoment);

        }

    }
    public void AddWithFormModel(FormModel pFormModel) {
        if(pFormModel!=null)
        {
            InsForm insForm = new InsForm();
            insForm.setOnFormFoldListener(mFormFoldListener);
            Log.w(TAG, "@@AddWithFormModel:" + pFormModel.isShowTitle() );
            insForm.initForm(pFormModel);
            // The form is attached before its items are built. A FormModel whose getItems is null
            // makes the loop throw NullPointerException, which the init methods of this class
            // catch.
            addInsForm(insForm);

            ArrayList<FormItemModel> formItemModels = pFormModel.getItems();
            for (FormItemModel item:formItemModels)
            {
                formAddItem(insForm,item);
            }
        }
    }

    public void setOnFormAddItemLisnter(OnFormAddItemLisnter onFormAddItemLisnter)
    {
        this.mOnFormAddItemLisnter = onFormAddItemLisnter;
    }

    public void initWithJSONString(String pJsonString)
    {
        try {
            // The model is cleared first, so a parse that throws leaves mContainerModel null
            // rather than the previous model. Every exception, including one from setActivedForm,
            // is caught and only printed.
            mContainerModel = null;
            mContainerModel = JSONObject.parseObject(pJsonString,InsContainerModel.class);
            if(mFormRoowView!=null)
            {
                 mFormRoowView.removeAllViews();
                mInsFroms.clear();
            }

            if(mContainerModel.getForms()!=null)
            {
                Log.d(TAG,"containerModel.get_forms()");
                for (FormModel form:mContainerModel.getForms()
                ) {
                    AddWithFormModel(form);
                }

                // Hides every form except the model's current one. A non-numeric current id throws
                // NumberFormatException, which the catch below prints.
                if(mMode==SINGLE_MODE)
                    setActivedForm(mContainerModel.getCurrentFormId());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Like initWithJSONString, but it keeps only forms whose tag appears in tags. A null tags list
     * throws, and the exception is swallowed by the catch block.
     */
    public void initWithJSONStringWithTags(String pJsonString, List<String> tags)
    {
        try {
            mContainerModel = null;
            mContainerModel = JSONObject.parseObject(pJsonString,InsContainerModel.class);
            if(mFormRoowView!=null)
            {
                mFormRoowView.removeAllViews();
                mInsFroms.clear();
            }

            // originAct starts as the model's current id, and needChangeAct stays true unless a
            // kept form matches it.
            String originAct = mContainerModel.getCurrentFormId();
            boolean needChangeAct = true;
            List<FormModel> formModels = new ArrayList<FormModel>();
            if(mContainerModel.getForms()!=null)
            {
                Log.d(TAG,"containerModel.get_forms()");
                for (FormModel form: mContainerModel.getForms()
                ) {
                    if (tags.contains(form.getTag())) {
                        AddWithFormModel(form);
                        // Once a match clears needChangeAct, the else branch also collects every
                        // later kept form, but formModels is read only when no match happened.
                        if (needChangeAct && originAct != null && originAct.equals(form.getId())) {
                            needChangeAct = false;
                        } else {
                            formModels.add(form);
                        }
                    }
                }

                // the current form was filtered out: fall back to the form of the first selected tag
                if (needChangeAct) {
                    // Example: with tags B, A, kept forms tagged A (id 1) and B (id 2), and a
                    // current id matching neither, the B form sits at index 0 of tags, so the
                    // current id becomes "2". If no kept form carries the first tag, the current
                    // id stays unchanged.
                    for (FormModel form: formModels
                            ) {
                        int seq = tags.indexOf(form.getTag());
                        if (seq == 0) {
                            originAct = form.getId() + "";
                            mContainerModel.setCurrentFormId(originAct);
                            break;
                        }
                    }
                }

                if(mMode==SINGLE_MODE)
                    setActivedForm(mContainerModel.getCurrentFormId());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void initWithObject(InsContainerModel pContainerModel){
        try {
            mContainerModel = null;
            // A null model throws at getForms and is caught below.
            mContainerModel = pContainerModel;
            if(mFormRoowView!=null)
            {
                mFormRoowView.removeAllViews();
                mInsFroms.clear();
            }

            if(mContainerModel.getForms()!=null)
            {
                Log.d(TAG,"containerModel.get_forms()");
                for (FormModel form:mContainerModel.getForms()
                ) {
                    AddWithFormModel(form);
                }

                if(mMode==SINGLE_MODE)
                    setActivedForm(mContainerModel.getCurrentFormId());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public void setActivedForm(String formId) {
        if (formId != null) {
            // A NumberFormatException from a non-numeric id is not caught here. Forms with other
            // ids are hidden, but the matching form is not made visible, so it keeps its current
            // visibility.
            int intActId = Integer.parseInt(formId);

            for (InsForm curform : mInsFroms
                    ) {
                if (curform.getmId() != intActId) {
                    curform.setRootViewVisiable(false);
                }
            }
        }
    }

    public InsForm getActivedForm()
   {

       if(mContainerModel!=null)
       {
           String activedFormId = mContainerModel.getCurrentFormId();

           int intActId = 0;
           try {
               // A null or non-numeric current id is caught and yields null, as does an id that
               // matches no form.
               intActId = Integer.parseInt(activedFormId);
               for (InsForm form:mInsFroms
               ) {
                   if(form.getmId()==intActId)
                       return form;
               }
           }
           catch (Exception e)
           {
               e.printStackTrace();
           }

       }
       return null;
   }

    public List<com.altalix.insforms.InsForm> getActivedForms() {

        // In SINGLE_MODE the list holds exactly one entry, which is null when getActivedForm finds
        // no form. The same list object is returned each time, so a caller's earlier result
        // changes on the next call.
        mActiviedForms.clear();
        if (mMode == SINGLE_MODE)
            mActiviedForms.add(getActivedForm());
        else
            mActiviedForms.addAll(mInsFroms);

        return mActiviedForms;

    }

    public InsContainerModel getContainerModel() {
        return mContainerModel;
    }

    public void setContainerModel(InsContainerModel pContainerModel)
    {
        this.mContainerModel = pContainerModel;
    }

    public void setError(String code, String msg) {
        InsForm insForm = getActivedForm();
        if (insForm != null) {
            // Only the active form is searched. When there is no active form or no component for
            // code, the error is dropped without any signal.
            InsCompoment com = insForm.getComps(code);
            if (com != null) {
                com.setShowstyle(InsCompoment.SHOW_STYLE_ERROR);
                com.setTips(msg);
            }
        }
    }
}
