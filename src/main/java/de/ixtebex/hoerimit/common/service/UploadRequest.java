package de.ixtebex.hoerimit.common.service;

import java.util.UUID;

public class UploadRequest {

    public UUID userId;
    /**
     * The JPEG, Base64-encoded
     */
    public String image;

    public UploadRequest() {
    }

    public UploadRequest(UUID userId, String image) {
        this.userId = userId;
        this.image = image;
    }
}
