// Stand-in for the search service configuration client's LiteralOptions model type, which no
// registry here may serve: a plain holder whose flags read back as null until they are set.
package com.amazonaws.services.a9searchcloudconfig.model;

public class LiteralOptions {

    private Boolean facetEnabled;
    private Boolean resultEnabled;
    private Boolean searchEnabled;

    public void setFacetEnabled(Boolean facetEnabledIn) {
        facetEnabled = facetEnabledIn;
    }

    public void setResultEnabled(Boolean resultEnabledIn) {
        resultEnabled = resultEnabledIn;
    }

    public void setSearchEnabled(Boolean searchEnabledIn) {
        searchEnabled = searchEnabledIn;
    }

    public Boolean getFacetEnabled() {
        return facetEnabled;
    }

    public Boolean getResultEnabled() {
        return resultEnabled;
    }

    public Boolean getSearchEnabled() {
        return searchEnabled;
    }
}
