// Stand-in for Google Fit's FitnessOptions (play-services-fitness not served here): the Fit OAuth scopes a sign-in must grant.
package com.google.android.gms.fitness;

import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class FitnessOptions implements GoogleSignInOptionsExtension {
    private final Set<String> scopeUris;

    private FitnessOptions(Set<String> scopeUris) {
        this.scopeUris = scopeUris;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public int getExtensionType() {
        return FITNESS;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("scopes", new ArrayList<>(scopeUris));
        return bundle;
    }

    @Override
    public List<Scope> getImpliedScopes() {
        List<Scope> scopes = new ArrayList<>();
        for (String uri : scopeUris) scopes.add(new Scope(uri));
        return scopes;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FitnessOptions && ((FitnessOptions) o).scopeUris.equals(scopeUris);
    }

    @Override
    public int hashCode() {
        return scopeUris.hashCode();
    }

    public static final class Builder {
        private final Set<String> scopeUris = new LinkedHashSet<>();

        private Builder() {
        }

        /** access: 0 = read, 1 = write. */
        public Builder addDataType(DataType dataType, int access) {
            if (access != 0 && access != 1) throw new IllegalArgumentException("Access must be read (0) or write (1)");
            scopeUris.add("https://www.googleapis.com/auth/fitness." + areaOf(dataType) + (access == 1 ? ".write" : ".read"));
            return this;
        }

        public FitnessOptions build() {
            return new FitnessOptions(new LinkedHashSet<>(scopeUris));
        }

        private static String areaOf(DataType dataType) {
            String name = dataType.getName();
            if (name.equals("com.google.nutrition") || name.equals("com.google.hydration")) return "nutrition";
            if (name.startsWith("com.google.distance") || name.startsWith("com.google.location")) return "location";
            if (name.equals("com.google.weight") || name.equals("com.google.height") || name.startsWith("com.google.body")
                    || name.startsWith("com.google.heart_rate") || name.equals("com.google.calories.bmr")) return "body";
            return "activity";
        }
    }
}
