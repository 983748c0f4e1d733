package de.ixtebex.hoerimit.common.service;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UploadResult {

    public boolean ok;
    public String message;

    @Override
    public String toString() {
        return "UploadResult ok:" + ok + " message:" + message;
    }
}
