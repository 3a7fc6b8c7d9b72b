/*
 * Validates an identification number by the document type held in the base value.
 */
package com.altalix.insforms.validations;

import android.text.TextUtils;

import com.altalix.utils.CheckInputUtils;

public class IdentifyNoInsValidation extends AbsInsValidation {

    String identifyType;


    @Override
    public ValidationCheckMsg check(String v) {
        // The type is read from the base value on each call, so it must be set before check is
        // called.
        identifyType = getBaseValue();
        boolean retB = false;
        ValidationCheckMsg msg = new ValidationCheckMsg();
        // With no type, an empty type or the literal string "null", any input passes.
        if (!TextUtils.isEmpty(identifyType) && !"null".equals(identifyType)) {
            // Types "1" and "01" both use the ID card check, "21" the organization code check, and
            // "99" accepts anything; any other type leaves retB false, so the input fails with the
            // configured message.
            if ("1".equals(identifyType) || "01".equals(identifyType)) { //如果是身份证
                retB = CheckInputUtils.isIdentir(v);
            } else if ("21".equals(identifyType)) { //如果是组织机构代码
                retB = CheckInputUtils.isOrganizationID(v);
            } else if ("99".equals(identifyType)) { //其他
                retB = true;
            }
            if (retB) { //如果验证成功
                msg.setCheckCode(ValidationCheckMsg.OK);
            } else {
                msg.setCheckCode(ValidationCheckMsg.ERROR);
                msg.setCheckMsg(getMessage());
            }
        } else {
            msg.setCheckCode(ValidationCheckMsg.OK);
        }
        return msg;
    }

}
