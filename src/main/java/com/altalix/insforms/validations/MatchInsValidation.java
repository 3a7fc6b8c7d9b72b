/*
 * Validator that passes a value only if the whole value matches the pattern set through setMatch;
 * the constructor tags it with type "Match".
 */
package com.altalix.insforms.validations;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MatchInsValidation extends AbsInsValidation {

	public MatchInsValidation()
	{
		setType("Match");
	}
	
	
	@Override
	public ValidationCheckMsg check(String v) {
		Pattern pattern = Pattern.compile(getMatch());
		Matcher matcher = pattern.matcher(v);
		// matches() needs the entire input to fit; e.g. pattern \d{3} passes "123" but fails
		// "1234".
		boolean b = matcher.matches();
		ValidationCheckMsg msg = new ValidationCheckMsg();
		if( b )
		{
			msg.setCheckCode(ValidationCheckMsg.OK);
		}
		else
		{
			msg.setCheckCode(ValidationCheckMsg.ERROR);
			msg.setCheckMsg(getMessage());
		}
		return msg;
	}
	
}
