// Stand-in for the search service configuration client's TextOptions model type, which no
// registry here may serve: a plain holder whose flags read back as null until they are set.
package com.amazonaws.services.a9searchcloudconfig.model;

public class TextOptions {

    private Boolean facetEnabled;
    private Boolean resultEnabled;

    public void setFacetEnabled(Boolean facetEnabledIn) {
        facetEnabled = facetEnabledIn;
    }

    public void setResultEnabled(Boolean resultEnabledIn) {
        resultEnabled = resultEnabledIn;
    }

    public Boolean getFacetEnabled() {
        return facetEnabled;
    }

    public Boolean getResultEnabled() {
        return resultEnabled;
    }
}
