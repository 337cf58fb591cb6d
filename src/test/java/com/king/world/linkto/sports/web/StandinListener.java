package com.king.world.linkto.sports.web;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import standin.Server;

/**
 * Registered with surefire as a JUnit listener: starts the web server stand-in (stubs/standin) once per test JVM
 * before the first test, outside Robolectric's sandbox. It takes 127.0.0.1, or the next free loopback address when
 * another run holds ports 443/80 there, and writes the JVM hosts file (-Djdk.net.hosts.file) from
 * stubs/standin/hosts with that address. Its log (target/standin.log) shows every request.
 */
public class StandinListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        File dir = new File(System.getProperty("standin.dir", "stubs/standin"));
        File hosts = new File(System.getProperty("jdk.net.hosts.file", "target/standin-hosts"));
        String template = new String(Files.readAllBytes(new File(dir, "hosts").toPath()), StandardCharsets.UTF_8);
        for (int last = 1; ; last++) {
            String address = "127.0.0." + last;
            try {
                Server.start(new File(System.getProperty("standin.keystore", "target/standin.p12")), "changeit", dir,
                        new File(System.getProperty("standin.log", "target/standin.log")), address);
            } catch (IOException e) {
                if (last < 20) continue;
                throw e;
            }
            StringBuilder mapped = new StringBuilder();
            for (String line : template.split("\n")) {
                mapped.append(line.contains("localhost") ? line : line.replace("127.0.0.1 ", address + " ")).append('\n');
            }
            Files.write(hosts.toPath(), mapped.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
    }
}
