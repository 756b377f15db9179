/*
 * Keeps the full list of profile statuses and a derived list of those the user must act on.
 * setProfileStatuses stores the full list and recomputes the actionable subset in the same call.
 * Both lists are empty until that call, and they stay in step only if statuses are replaced
 * through it.
 */
package com.banking.model.JSON.userConfiguration;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ProfileStatusConfiguration implements FeatureConfiguration {

    private List<ProfileStatus> mProfileStatuses = new ArrayList<>();
    private List<ProfileStatus> mActionableProfileStatuses = new ArrayList<>();

    public List<ProfileStatus> getProfileStatuses() {
        return mProfileStatuses;
    }

    public List<ProfileStatus> getActionableStatuses() {
        return mActionableProfileStatuses;
    }

    /**
     * Stores the given reference without copying it. The actionable list is worked out only here,
     * so later changes to the passed list do not reach it.
     */
    void setProfileStatuses(List<ProfileStatus> profileStatuses) {
        mProfileStatuses = profileStatuses;
        mActionableProfileStatuses = determineActionableStatuses();
    }

    /**
     * An entry is kept when its type parses, its status is invalid and it has a qualifying remedy.
     * EMAIL needs a STANDALONE_SSO remedy whose URL parses, while ESIGN, TCPA and HOST accept any
     * remedy whose URL parses. For example, an invalid ESIGN entry whose only remedy is
     * CONTENT_URL with a well-formed URL is kept, but the same remedy on an EMAIL entry is not.
     */
    private List<ProfileStatus> determineActionableStatuses() {
        List<ProfileStatus> actionableProfileStatuses = new ArrayList<>();
        for (ProfileStatus profileStatus : mProfileStatuses) {
            if (profileStatus.getType() != null &&
                    !(isValidProfileStatus(profileStatus))) {
                switch(profileStatus.getType()) {
                    case EMAIL:
                        if (isSSODisclosureActionable(profileStatus)) {
                            actionableProfileStatuses.add(profileStatus);
                        }
                        break;
                    case ESIGN:
                    case TCPA:
                    case HOST:
                        if (isDisclosureActionable(profileStatus)){
                            actionableProfileStatuses.add(profileStatus);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return actionableProfileStatuses;
    }

    private static boolean isValidProfileStatus(ProfileStatus pStatus) {
        return pStatus.getStatus().isValid();
    }

    /**
     * Stops at the first STANDALONE_SSO remedy whose URL parses. Remedies of any other or unknown
     * type are skipped, and an empty remedy list gives false.
     */
    private static boolean isSSODisclosureActionable(ProfileStatus pStatus) {
        boolean actionable = false;
        URL remedyUrl = null;
        for (ProfileStatus.Remedy remedy : pStatus.getRemedies()) {
            if (remedy.getType() != null &&
                    remedy.getType() == ProfileStatus.Remedy.RemedyType.STANDALONE_SSO &&
                    remedy.getUrl() != null) {
                remedyUrl = remedy.getUrl();
                break;
            }
        }
        if (remedyUrl != null) {
            actionable = true;
        }

        return actionable;
    }

    /**
     * Ignores the remedy type and returns true at the first remedy whose URL parses.
     */
    private static boolean isDisclosureActionable(ProfileStatus pStatus) {
        boolean actionable = false;
        URL remedyUrl = null;
        for (ProfileStatus.Remedy remedy : pStatus.getRemedies()) {
            if (remedy.getUrl() != null) {
                remedyUrl = remedy.getUrl();
                break;
            }
        }
        if (remedyUrl != null) {
            actionable = true;
        }

        return actionable;
    }

}
