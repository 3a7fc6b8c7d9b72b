/*
 * A fragment that shows one form: an optional title bar with title and tips, and a collapsible
 * area holding InsCompoment views. Components and settings may be given before the fragment's view
 * exists; they are kept in fields and in the component list, and reloadInit applies them once
 * onCreateView has inflated the layout. The fold icon toggles the item area and reports each
 * change to an optional listener. checkVilidations and getFormValues walk the component list in
 * insertion order to validate entries and to collect their values.
 */
package com.altalix.insforms;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalix.insforms.validations.ValidationCheckMsg;
import com.altalix.model.FormModel;
import com.altalix.utils.CheckInputUtils;
import com.altalix.utils.CheckPageInputUtil;
import com.draberia.zzb.R;

import java.util.ArrayList;

public class InsForm extends Fragment{
	private int mFormId;
	private String mCode;
	private String mTitle;
	private String mTips;
	private View mView;
	private LinearLayout mFormTitleLayout;
	private int mDividerResourceId = -1;
    /**
     * Remembers the expanded state so that a value set before the view exists is applied later by
     * reloadInit; true means the items start expanded.
     */
    private boolean isInitOpened = true;
    /**
     * Defaults to false, so the title bar stays hidden unless setShowTitle or initForm turns it on
     * before the view is built.
     */
    private boolean isShowTitle;

	/**
	 * Holds the component views and dividers; it is null until onCreateView runs, and other
	 * methods test it to decide whether views can be touched yet.
	 */
	ViewGroup mItemRoowView;

	// 标题样式：折叠（标题上的图片可点击以展开/收起表单项）或置顶
	public final static String TITLE_STYLE_FOLD = "fold";
	public final static String TITLE_STYLE_TOP = "top";
	private String mTitleStyle;


	private int mId;

	/**
	 * Only stores the flag; it reaches the screen the next time reloadInit runs, which happens
	 * when the view is created.
	 */
	public void setShowTitle(boolean isShowTitle){
		this.isShowTitle = isShowTitle;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("Fragment-->onCreateView");
		mView  =  inflater.inflate(R.layout.layout_insform_empty, null);
		mFormTitleLayout = (LinearLayout)mView.findViewById(R.id.ll_form_title);
		mItemRoowView = (ViewGroup) mView.findViewById(R.id.ll_items_root);
		// reloadInit needs both the title layout and the item container found above, so it must
		// run after them.
		reloadInit();
		return mView;
	}

	@Override
	public void onStop() {
		super.onStop();
		System.out.println("Fragment-->onStop");
	}

	@Override
	public void onStart() {
		super.onStart();
		System.out.println("Fragment-->onStart");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("Fragment-->onDestroy");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public static InsForm createByJSONString(String jsonstring){
		return null;
	}

	public void updateFormByJSONString(String jsonstring){

	}

	private void reloadInit() {

		if (mItemRoowView != null) {
			if (mInsCompoments != null && mInsCompoments.size()>0) {
				// 把创建视图前已加入的组件放到根布局中，组件之间插入分隔线
				for (int i =0; i < mInsCompoments.size(); i++) {
					// A divider goes before every component except the first, so three components
					// are added as c0, divider, c1, divider, c2.
					if(i>0){
						View dividerLine = getDividerLine();
						if (dividerLine!=null) {
							mItemRoowView.addView(dividerLine);
						}
					}
					InsCompoment pending = mInsCompoments.get(i);
					// A component may still be attached to the container of an earlier view
					// instance; it must be detached first, because a ViewGroup rejects a child
					// that already has a parent.
					if (pending != null && pending.getParent() instanceof ViewGroup) {
						((ViewGroup) pending.getParent()).removeView(pending);
					}
					addInsCompometToRootView(mItemRoowView, pending);
				}

			}
		}

		// A null style falls back to fold, so the fold icon is clickable by default.
		if (getTitleStyle()!=null) {
			changeTitleStyleView(getTitleStyle());
		}else{
			changeTitleStyleView(TITLE_STYLE_FOLD);
		}

		if(isShowTitle){
			mFormTitleLayout.setVisibility(View.VISIBLE);
		}else {
			mFormTitleLayout.setVisibility(View.GONE);
		}
		// Re-applying the title and tips pushes values stored before the view existed into the
		// newly inflated text views.
		setTitle(mTitle);
		setTips(mTips);

		setRootViewVisiable(isInitOpened);
	}

	public interface OnFormFoldListener{
		public void onFormFold(InsForm insForm, boolean isVisiable);
	}

	private OnFormFoldListener mOnFormFoldListener;
	public void setOnFormFoldListener(OnFormFoldListener onFormFoldListener){
		this.mOnFormFoldListener = onFormFoldListener;
	}

	/**
	 * 折叠 扩展显示某个视图
	 */
	public void setRootViewVisiable(boolean isvisiable){
		// The flag is stored even without a view so that reloadInit can apply it later. With a
		// view, the item area and the icon change together: the minimize icon while expanded, the
		// maximize icon while folded.
		isInitOpened = isvisiable;
		if (mView!=null && mItemRoowView!=null) {
			ImageView imgDir = (ImageView) mView.findViewById(R.id.img_dir_base);
			if(isvisiable){
				mItemRoowView.setVisibility(View.VISIBLE);
				imgDir.setImageResource(R.drawable.icon_mimimize);
			}else{
				mItemRoowView.setVisibility(View.GONE);
				imgDir.setImageResource(R.drawable.icon_maxmize);
			}
		}
	}
	/**
	 * Reads the container's visibility, so the view must already exist.
	 */
	public boolean isFold(){
		return mItemRoowView.getVisibility()==View.GONE;
	}

	/**
	 *
	 * @param titlestyle ：{@link #TITLE_STYLE_FOLD} 或{@link #TITLE_STYLE_TOP}
	 */
	private void changeTitleStyleView(String titlestyle){
		// Only the fold style installs a click handler; the top style leaves the icon as it is.
		// For the fold style, a null style or a missing view throws inside the try, and the
		// exception is printed and ignored.
		try {
			if (titlestyle.equals(TITLE_STYLE_FOLD)) {
				ImageView imgDir = (ImageView) mView.findViewById(R.id.img_dir_base);
				imgDir.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener receives true when this click folds the items away and
						// false when it expands them.
						if (mItemRoowView.getVisibility() ==View.VISIBLE) {
							setRootViewVisiable(false);
							if (mOnFormFoldListener!=null) {
								mOnFormFoldListener.onFormFold(InsForm.this, true);
							}
						}else {
							setRootViewVisiable(true);
							if (mOnFormFoldListener!=null) {
								mOnFormFoldListener.onFormFold(InsForm.this, false);
							}
						}

					}
				});

			}else if ((titlestyle.equals(TITLE_STYLE_TOP))) {
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 把一个InsCompoment组件加入到表单中
	 * @param compoment 要加入的组件，同时保存到mInsCompoments中
	 */
	ArrayList<InsCompoment> mInsCompoments = new ArrayList<InsCompoment>();
	/**
	 * Before the view exists, the component is only queued in the list and reloadInit attaches it
	 * later. Components added after the view exists get no divider, unlike those attached by
	 * reloadInit. A null component is still appended to the list but never attached.
	 */
	public void addView(InsCompoment compoment){
		if (mItemRoowView!=null && compoment!=null) {
			mInsCompoments.add(compoment);
			addInsCompometToRootView(mItemRoowView, compoment);
		}else{
			mInsCompoments.add(compoment);
		}

	}

	/**
	 * 添加InsCompoment到根布局中，并按其CodeName设置视图id
	 */
	private void addInsCompometToRootView(ViewGroup vg,InsCompoment compoment){
		// The view id comes from the component's code name through InsFormUtils, the same mapping
		// the factory uses, so a component can be found by its code in the view hierarchy.
		if (vg!=null && compoment!=null) {
			int id = InsFormUtils.getViewIdByItemCode(compoment.getCodeName());
            compoment.setId(id);
			mItemRoowView.addView(compoment);
		}
	}

	/**
	 * 清除所有
	 */
	public void clearAll(){
		// Does nothing while the view does not exist, so queued components are kept until then.
		if (mItemRoowView!=null) {
			mItemRoowView.removeAllViews();
			mInsCompoments.clear();
		}
	}

	public void remove(int index){

	}

	public void setDividerLineResourceId(int dividerLineId){
		this.mDividerResourceId = dividerLineId;
	}

	private View getDividerLine(){
			// Creates a new ImageView from the hosting activity on each call, so the fragment must
			// be attached.
			ImageView img = new ImageView(getActivity());
			img.setBackgroundResource(R.drawable.divider_horizontal_timeline);
			return img;
	}



	public String getTitleStyle() {
		return mTitleStyle;
	}

	public void setTitleStyle(String mTitleStyle) {
		this.mTitleStyle = mTitleStyle;
		// Applies the style at once; if the view exists and the new style is top, a click handler
		// installed earlier stays in place.
		changeTitleStyleView(mTitleStyle);
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		// A null title is stored as an empty string, so getTitle returns "" rather than null;
		// setTips keeps null as given.
		if (mTitle==null) {
			mTitle ="";
		}
		this.mTitle = mTitle;
		if (mView!=null) {
			TextView tv_title = (TextView) mView.findViewById(R.id.tv_ins_form_name);
			if (tv_title!=null) {
				tv_title.setText(mTitle);
			}
		}
	}

	 public int getFormId() {
		return mFormId;
	}

	public void setFormId(int mFormId) {
		this.mFormId = mFormId;
	}

	 public String gtTips() {
		return mTips;
	}

	public void setTips(String mTips) {
		this.mTips = mTips;
		if (mView!=null) {
			TextView tv_tips = (TextView) mView.findViewById(R.id.tv_ins_form_tips);
			if (tv_tips!=null) {
				tv_tips.setText(mTips);
			}
		}
	}

	/**
	 * Returns the first component whose code name equals the code, or null for a null code or when
	 * nothing matches.
	 */
	public InsCompoment findItemByCode(String code){
		if (mInsCompoments !=null && code!=null) {
			for (InsCompoment ic : mInsCompoments) {
				if (ic.getCodeName()!=null && ic.getCodeName().equals(code)) {
					return ic;
				}
			}
		}
		return null;
	}


	/**
	 * Returns the form's own list, so changes made by the caller change the form's components.
	 */
	public ArrayList<InsCompoment> getAllComps(){
		return mInsCompoments;
	}
	public InsCompoment getComps(String compCode){
		// Unlike findItemByCode, any exception during the scan is printed and the method returns
		// null.
		try {
			for(int j=0;j<mInsCompoments.size();j++){
				if(mInsCompoments.get(j).getCodeName().equals(compCode))
					return mInsCompoments.get(j);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 *  获取该保单中的值
	 * @return
	 */
	public EInsFormItemList getFormValues(){
		// Builds one entry per component in list order, holding whatever getCompomentValue returns
		// for each.
		EInsFormItemList formList = null;
		if (this.mInsCompoments !=null ){
			formList = new EInsFormItemList();
			for (int i=0; i< mInsCompoments.size(); i++) {
				formList.add( mInsCompoments.get(i).getCompomentValue());
			}
		}
		return formList;
	}

	public void resetStyle(){
		if (mInsCompoments!=null) {
			for(int j=0;j<mInsCompoments.size();j++){
				// Sets every component back to style 0 with empty tips, without validating
				// anything.
				mInsCompoments.get(j).setShowstyle(0);
				mInsCompoments.get(j).setTips("");
			}
		}

	}


	/**
	 * Returns null when the value or its text is null and the component is not required, which the
	 * caller treats as passed. The VIN
	 * and plate checks run only on non-empty text.
	 */
	private ValidationCheckMsg check(InsCompoment compoment){
		// When a value is present, the result starts with code 0 and empty text, and it is
		// returned unchanged if every rule passes. For example, a required item with value "" gets
		// -1 with the required message, and a car.specific.license item with non-empty text gets
		// -1 only if isplateNumber rejects it.
		ValidationCheckMsg validationCheckmsg = null;
		EInsFormItemValue v = (EInsFormItemValue) compoment.getCompomentValue();
		if (v!=null && v.getValue()!=null) {
				String code = compoment.getCodeName();
				// contentStr comes from toString on a non-null value, so an empty string is the
				// case the required rule has to catch.
				String contentStr = v.getValue().toString();
				validationCheckmsg = new ValidationCheckMsg();
				validationCheckmsg.setCheckCode(0);
				validationCheckmsg.setCheckMsg("");
				validationCheckmsg.setComp(compoment);
				if (compoment.ismRequired() && (contentStr== null || contentStr.length()==0) ) {
					validationCheckmsg.setCheckCode(-1);
					validationCheckmsg.setCheckMsg("该选项为必须录入的");
					return validationCheckmsg;
				}else{
					if (code!=null && contentStr!=null && contentStr.length()>0) {
						if (code.equals("car.specific.vin")) {
							if (!CheckInputUtils.isVin(contentStr)) {
								validationCheckmsg.setCheckCode(-1);
								validationCheckmsg.setCheckMsg("输入的车辆识别代号(车架号)不正确");
								return validationCheckmsg;
							}
						}  if (code.equals("car.specific.license")) {
							if(!CheckPageInputUtil.isplateNumber(contentStr)){
								validationCheckmsg.setCheckCode(-1);
								validationCheckmsg.setCheckMsg("输入的车牌号不正确");
								return validationCheckmsg;
							}
						}
					}
				}
		} else if (compoment.ismRequired()) {
			validationCheckmsg = new ValidationCheckMsg();
			validationCheckmsg.setCheckCode(-1);
			validationCheckmsg.setCheckMsg("该选项为必须录入的");
			validationCheckmsg.setComp(compoment);
		}
		return validationCheckmsg;

	}

	/**
	 * 检查选项的必须项和正确性，
	 * 必须项：InsCompoment的mRequired为true时，其值不能为空；
	 * 正确性：车架号和车牌号除必须项外还要检查格式是否正确；
	 * 通过检查的组件恢复为普通样式并清空提示
	 * @return 第一个未通过的检查结果，全部通过时返回检查码为0的结果
	 */
	public ValidationCheckMsg checkVilidations(){
		// Stops at the first failure, so components after it keep their current style and tips.
		// Each passing component before it, including optional ones with no value, is reset to
		// style 0 with null tips.
		ValidationCheckMsg validationCheckmsg = null;
		for (InsCompoment compoment:mInsCompoments) {
			validationCheckmsg = check(compoment);
			if (validationCheckmsg!=null && validationCheckmsg.getCheckCode()!=0) {
				return validationCheckmsg;
			}
			compoment.setShowstyle(0);
			compoment.setTips(null);
		}
		validationCheckmsg = new ValidationCheckMsg();
		validationCheckmsg.setCheckCode(0);
		validationCheckmsg.setCheckMsg("OK");
		return validationCheckmsg;
	}

	public int getmId() {
		return mId;
	}
	public void setmId(int mId) {
		this.mId = mId;
	}
	/**
	 * The form id is the model id when the code is empty, otherwise the absolute value of the
	 * code's hash; for example, an empty code with id 7 gives form id 7. mId always takes the
	 * model id. The form must not be null, and title and tips reach the screen now only if the
	 * view exists, otherwise through reloadInit.
	 */
	public void initForm(FormModel form){
		if(TextUtils.isEmpty(form.getCode())){
			setFormId(form.getId());
		}else{
			setFormId(Math.abs(form.getCode().hashCode()));
		}
		setmId(form.getId());
		setTitle(form.getName());
		setTips(form.getTips());
		setDividerLineResourceId(R.layout.divider_line_at_insform_items);
		setShowTitle(form.isShowTitle());

	}

}
