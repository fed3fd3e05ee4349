package com.navercorp.nid.profile.data;

/** Stand-in for the Naver login SDK: a profile answer. */
public class NidProfileResponse {
    private final NidProfile profile;

    public NidProfileResponse(String id) {
        this.profile = new NidProfile(id);
    }

    public NidProfile getProfile() {
        return profile;
    }

    /**
     * Holds only the id, unlike the SDK's profile.
     */
    public static class NidProfile {
        private final String id;

        NidProfile(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
