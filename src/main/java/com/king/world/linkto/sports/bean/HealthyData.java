/*
 * Holds one snapshot of health readings as a plain mutable bean: a daily step count, two lists of
 * StepMaps entries, the latest HeartRate and SleepInterval, and one SportsInfo per activity kind.
 * The getters and setters only read and write fields, with no checks or copies, so a caller that
 * shares a list with this object sees any later change to it. The nested value types are
 * non-static inner classes with public fields, so each one is tied to an enclosing HealthyData
 * instance when built in code. Any reference field that is never set stays null, and dayStep
 * starts at 0.
 */
package com.king.world.linkto.sports.bean;

import java.util.List;

public class HealthyData {

    /**
     * Stored as given; no setter rejects negative or zero values, so 0 means either unset or a
     * real zero count.
     */
    private int dayStep;
    /**
     * Both step lists share the StepMaps element type, and this class checks neither of them for
     * null or emptiness.
     */
    private List<StepMaps> stepHeatMaps;
    private List<StepMaps> stepHeatMapc;
    private HeartRate newHr;
    private SleepInterval newSleepi;
    /**
     * Each SportsInfo field below is independent: setting one leaves all the others untouched, and
     * any kind not set reads back as null.
     */
    private SportsInfo newRuns;
    private SportsInfo newBicycle;
    private SportsInfo newOutRun;
    private SportsInfo newInRun;
    private SportsInfo newOutBicycle;
    private SportsInfo newOutWalk;
    private SportsInfo newInBicycle;
    private SportsInfo newMountain;
    private SportsInfo newWalk;
    private SportsInfo newSwim;
    private SportsInfo r08NewRuns;
    private SportsInfo newInWalk;
    private SportsInfo newFreeTrain;
    private SportsInfo newYoga;
    private SportsInfo newComSwim;
    private SportsInfo newEllipticalTrainer;

    public SportsInfo getNewEllipticalTrainer() {
        return newEllipticalTrainer;
    }

    public void setNewEllipticalTrainer(SportsInfo newEllipticalTrainer) {
        this.newEllipticalTrainer = newEllipticalTrainer;
    }

    public SportsInfo getNewOutWalk() {
        return newOutWalk;
    }

    public void setNewOutWalk(SportsInfo newOutWalk) {
        this.newOutWalk = newOutWalk;
    }

    public SportsInfo getNewOutRun() {
        return newOutRun;
    }

    public void setNewOutRun(SportsInfo newOutRun) {
        this.newOutRun = newOutRun;
    }

    public SportsInfo getNewInBicycle() {
        return newInBicycle;
    }

    public void setNewInBicycle(SportsInfo newInBicycle) {
        this.newInBicycle = newInBicycle;
    }

    public SportsInfo getNewInRun() {
        return newInRun;
    }

    public void setNewInRun(SportsInfo newInRun) {
        this.newInRun = newInRun;
    }

    public SportsInfo getNewOutBicycle() {
        return newOutBicycle;
    }

    public void setNewOutBicycle(SportsInfo newOutBicycle) {
        this.newOutBicycle = newOutBicycle;
    }

    public SportsInfo getNewComSwim() {
        return newComSwim;
    }

    public void setNewComSwim(SportsInfo newComSwim) {
        this.newComSwim = newComSwim;
    }

    public SportsInfo getNewYoga() {
        return newYoga;
    }

    public void setNewYoga(SportsInfo newYoga) {
        this.newYoga = newYoga;
    }

    public SportsInfo getNewFreeTrain() {
        return newFreeTrain;
    }

    public void setNewFreeTrain(SportsInfo newFreeTrain) {
        this.newFreeTrain = newFreeTrain;
    }

    public SportsInfo getNewInWalk() {
        return newInWalk;
    }

    public void setNewInWalk(SportsInfo newInWalk) {
        this.newInWalk = newInWalk;
    }

    public SportsInfo getNewSwim() {
        return newSwim;
    }

    public void setNewSwim(SportsInfo newSwim) {
        this.newSwim = newSwim;
    }

    public List<StepMaps> getStepHeatMapc() {
        return stepHeatMapc;
    }

    public void setStepHeatMapc(List<StepMaps> stepHeatMapc) {
        this.stepHeatMapc = stepHeatMapc;
    }

    public int getDayStep() {
        return dayStep;
    }

    public void setDayStep(int dayStep) {
        this.dayStep = dayStep;
    }

    public List<StepMaps> getStepHeatMaps() {
        return stepHeatMaps;
    }

    public void setStepHeatMaps(List<StepMaps> stepHeatMaps) {
        this.stepHeatMaps = stepHeatMaps;
    }

    public HeartRate getNewHr() {
        return newHr;
    }

    public void setNewHr(HeartRate newHr) {
        this.newHr = newHr;
    }

    public SleepInterval getNewSleepi() {
        return newSleepi;
    }

    public void setNewSleepi(SleepInterval newSleepi) {
        this.newSleepi = newSleepi;
    }

    public SportsInfo getNewRuns() {
        return newRuns;
    }

    public void setNewRuns(SportsInfo newRuns) {
        this.newRuns = newRuns;
    }

    public SportsInfo getNewBicycle() {
        return newBicycle;
    }

    public void setNewBicycle(SportsInfo newBicycle) {
        this.newBicycle = newBicycle;
    }

    public SportsInfo getNewMountain() {
        return newMountain;
    }

    public void setNewMountain(SportsInfo newMountain) {
        this.newMountain = newMountain;
    }

    public SportsInfo getNewWalk() {
        return newWalk;
    }

    public void setNewWalk(SportsInfo newWalk) {
        this.newWalk = newWalk;
    }

    public SportsInfo getR08NewRuns() {
        return r08NewRuns;
    }

    public void setR08NewRuns(SportsInfo r08NewRuns) {
        this.r08NewRuns = r08NewRuns;
    }

    /**
     * Prints only dayStep, both step lists, newHr, newSleepi, newRuns, newBicycle, newMountain and
     * newWalk, so the other SportsInfo fields never show in this output. Nested objects print in
     * the default Object form because they define no toString.
     */
    @Override
    public String toString() {
        return "HealthyData{" +
                "dayStep=" + dayStep +
                ", stepHeatMaps=" + stepHeatMaps +
                ", stepHeatMapc=" + stepHeatMapc +
                ", newHr=" + newHr +
                ", newSleepi=" + newSleepi +
                ", newRuns=" + newRuns +
                ", newBicycle=" + newBicycle +
                ", newMountain=" + newMountain +
                ", newWalk=" + newWalk +
                '}';
    }

    /**
     * Because it is inner rather than static, building one in code takes the form outer.new
     * StepMaps(). Its rTime is a String, unlike the long rTime in the other nested types.
     */
    public class  StepMaps {
       public String rTime;
       public int rNum;
       public int pNum;
    }

    /**
     * One reading that pairs a long rTime with an int bpm; both default to 0 when unassigned.
     */
    public class HeartRate {
        public long rTime;
        public int bpm;
    }

    public class SleepInterval {
        public long rTime;
        public int duration;
    }

    /**
     * Shared record type for every activity field above, carrying rTime, cal and dist with no
     * per-activity fields.
     */
    public class SportsInfo{
        public long rTime;
        public int cal;
        public int dist;

    }
}
