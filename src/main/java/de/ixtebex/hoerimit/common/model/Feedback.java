package de.ixtebex.hoerimit.common.model;

import java.util.UUID;

/**
 * Feedback eines Users (auch ohne Anmeldung)
 */
public class Feedback {

    private String email;
    private UUID userId;
    private String feedbackText;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public UUID getUserId() {
        return userId;
    }

    public void setUserId(UUID userId) {
        this.userId = userId;
    }

    public String getFeedbackText() {
        return feedbackText;
    }

    public void setFeedbackText(String feedbackText) {
        this.feedbackText = feedbackText;
    }
}
