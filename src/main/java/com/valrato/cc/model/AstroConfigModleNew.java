package com.valrato.cc.model;

/**
 * Chart settings saved per user and chart type in the local "astro" database; astroConfig holds
 * the settings as JSON, model says how they were made (1 whole config, 2 phase settings).
 */
public class AstroConfigModleNew {

    private String id;
    private String authorId;
    /**
     * Raw JSON text; nothing here checks that it parses.
     */
    private String astroConfig;
    private int chartType;
    /**
     * 0 until set, which is neither of the two kinds named above.
     */
    private int model;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getAstroConfig() {
        return astroConfig;
    }

    public void setAstroConfig(String astroConfig) {
        this.astroConfig = astroConfig;
    }

    public int getChartType() {
        return chartType;
    }

    public void setChartType(int chartType) {
        this.chartType = chartType;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }
}
