package com.pelvaro.wing.types;

/**
 * The conditions a session is accessed under: farm, session and the condition names.
 */
public class AccessConditions {

    private String farmName;

    private String farmId;

    private String sessionId;

    private String[] conditions;

    /**
     * @param conditions the condition names, may be null
     */
    public AccessConditions(String farmName, String farmId, String sessionId, String[] conditions) {
        this.farmName = farmName;
        this.farmId = farmId;
        this.sessionId = sessionId;
        this.conditions = conditions;
    }

    public String getFarmName() {
        return farmName;
    }

    public String getFarmId() {
        return farmId;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * @return the condition names, or null
     */
    public String[] getConditions() {
        return conditions;
    }
}
