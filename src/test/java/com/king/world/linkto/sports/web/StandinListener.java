package com.king.world.linkto.sports.web;

import java.io.File;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import standin.Server;

/**
 * Registered with surefire as a JUnit listener: starts the web server stand-in (stubs/standin) once per test JVM
 * before the first test, outside Robolectric's sandbox. Its log (target/standin.log) shows every request.
 */
public class StandinListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        Server.start(new File(System.getProperty("standin.keystore", "target/standin.p12")), "changeit",
                new File(System.getProperty("standin.dir", "stubs/standin")),
                new File(System.getProperty("standin.log", "target/standin.log")));
    }
}
