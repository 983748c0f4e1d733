package de.ixtebex.hoerimit.common.service;

import de.ixtebex.hoerimit.common.model.Feedback;

public class FeedbackRequest {

    public Feedback feedback;
}
