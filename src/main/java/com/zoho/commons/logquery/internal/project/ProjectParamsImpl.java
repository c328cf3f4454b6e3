/*
 * Holds one project's mutable identity, settings and cached set of associated log-type names, and
 * is passed to the project handle, query builders and association managers. Setters for the name,
 * new name and app id reject null or blank values. The upload type defaults to FILE and can be set
 * from the enum or from its int code. The association set starts as null, and
 * doesLogTypeAssociated and removeLogType both throw until setAssociatedLogTypes has been called.
 */
package com.zoho.commons.logquery.internal.project;

import com.google.common.base.Preconditions;
import com.zoho.commons.Validates;
import com.zoho.commons.logquery.internal.LQConstants;

import java.util.Set;

public  class ProjectParamsImpl implements Validates {
    private long projectId;
    private String lqAppId;
    private String projectName;
    private String newName;
    /**
     * FILE stays in place until a setter finds a matching type.
     */
    private LQConstants.ProjectUploadType uploadType = LQConstants.ProjectUploadType.FILE;
    private Set<String> associatedLogTypes;

    ProjectParamsImpl() {

    }

    public String getLqAppId() {
        return lqAppId;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getNewName() {
        return newName;
    }

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public LQConstants.ProjectUploadType getUploadType() {
        return uploadType;
    }

    public void setProjectName(String projectName) {
        Preconditions.checkArgument(projectName != null && !projectName.isBlank(), "Invalid Project Name : %s", projectName);
        this.projectName = projectName;
    }

    public void setUploadType(LQConstants.ProjectUploadType uploadType) {
        this.uploadType = uploadType;
    }

    /**
     * Scans the enum for a constant whose int value equals the argument. If none matches, the
     * method returns without changing anything: with no constant for 7, for example, the current
     * type stays as it was.
     */
    public void setUploadType(int uploadType) {
        for (LQConstants.ProjectUploadType type : LQConstants.ProjectUploadType.values()) {
            if (type.getIntValue() == uploadType) {
                setUploadType(type);
                return;
            }
        }
    }

    public void setLqAppId(String lqAppId) {
        Preconditions.checkArgument(lqAppId != null && !lqAppId.isBlank(), "Invalid Project ID : %s", lqAppId);
        this.lqAppId = lqAppId;
    }
    public void setNewName(String newName) {
        Preconditions.checkArgument(newName != null && !newName.isBlank(), "Invalid Project Name : %s", newName);
        this.newName = newName;
    }
    @Override
    public boolean validate() {

        Preconditions.checkArgument(projectName != null && !projectName.isBlank(), "Project Name Should Not be null.");

        return true;

    }
    /**
     * Stores the given set itself, so later adds and removes through these params change the
     * caller's set as well.
     */
    void setAssociatedLogTypes(Set<String> associatedLogTypes) {
        this.associatedLogTypes = associatedLogTypes;
    }

    /**
     * Returns the live set rather than a copy; it is null until setAssociatedLogTypes has run.
     */
    public Set<String> getAssociatedLogTypes() {
        return associatedLogTypes;
    }
    /**
     * Looks the name up in the cached set only; no database query is made.
     */
    boolean doesLogTypeAssociated(String logTypeName) {
        Preconditions.checkNotNull(associatedLogTypes, "Associated log-types has not been set");
        return associatedLogTypes.contains(logTypeName);
    }
    /**
     * Removing a name that is not present leaves the set unchanged.
     */
    void removeLogType(String logTypeName) {
        Preconditions.checkNotNull(associatedLogTypes, "Associated log-types has not been set");
        associatedLogTypes.remove(logTypeName);
    }

    @Override
    public String toString() {
        // The associated log-type set is left out of the text.
        return "ProjectParamsImpl{" +
                "projectId=" + projectId +
                ", lqAppId='" + lqAppId + '\'' +
                ", projectName='" + projectName + '\'' +
                ", newName='" + newName + '\'' +
                ", uploadType=" + uploadType +
                '}';
    }
}
