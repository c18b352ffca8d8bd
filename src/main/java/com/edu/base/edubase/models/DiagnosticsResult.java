/*
 * Holds four connectivity flags, all false when constructed, with getters and setters for the
 * tutor, whiteboard-record and audio-record flags. The remaining flag is only ever set in the
 * constructor.
 */
package com.edu.base.edubase.models;

public class DiagnosticsResult {
    private boolean tutorBs2Connectivity;

    private boolean edu100Bs2Connectivity;

    private boolean wbRecordBs2Connectivity;

    private boolean audioRecordBs2Connectivity;

    /**
     * Every flag starts false, so a check that never reports leaves its flag false.
     */
    public DiagnosticsResult() {
        tutorBs2Connectivity = false;
        edu100Bs2Connectivity = false;
        wbRecordBs2Connectivity = false;
        audioRecordBs2Connectivity = false;
    }

    public boolean isAudioRecordBs2Connectivity() {
        return audioRecordBs2Connectivity;
    }

    public boolean isTutorBs2Connectivity() {
        return tutorBs2Connectivity;
    }

    public boolean isWbRecordBs2Connectivity() {
        return wbRecordBs2Connectivity;
    }

    public void setAudioRecordBs2Connectivity(boolean audioRecordBs2Connectivity) {
        this.audioRecordBs2Connectivity = audioRecordBs2Connectivity;
    }

    public void setTutorBs2Connectivity(boolean tutorBs2Connectivity) {
        this.tutorBs2Connectivity = tutorBs2Connectivity;
    }

    public void setWbRecordBs2Connectivity(boolean wbRecordBs2Connectivity) {
        this.wbRecordBs2Connectivity = wbRecordBs2Connectivity;
    }
}
