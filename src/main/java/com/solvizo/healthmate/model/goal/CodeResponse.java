/*
 * Firebase maps the single code value through its public field, and the excluded getter stays out
 * of that mapping.
 */
package com.solvizo.healthmate.model.goal;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

public class CodeResponse {

    @PropertyName("code")
    public String code;

    @Exclude
    public String getCode() {
        return code;
    }
}
