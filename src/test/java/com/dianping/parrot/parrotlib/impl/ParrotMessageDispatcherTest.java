/*
 * Checks that a listener removing itself from the shared dispatcher while a pushed message is
 * being handed out does not make the listeners after it miss that message. Each Screen registers
 * itself when it is built and records its name in heard when it receives. tearDown unregisters
 * every Screen from the singleton, so no Screen outlives its test.
 */
package com.dianping.parrot.parrotlib.impl;

import static org.junit.Assert.assertEquals;

import com.dianping.models.ImMessageData;
import com.dianping.parrot.parrotlib.callback.ReceiveCallBack;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pushed chat messages handed to the screens that listen (a chat screen between onStart and
 * onStop, the chat list while resumed).
 */
@RunWith(RobolectricTestRunner.class)
public class ParrotMessageDispatcherTest {

    /**
     * Names of the screens in the order their onReceive ran; the assertion compares this whole
     * order, not just the set.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Every Screen built in a test, kept so tearDown can remove each one from the singleton
     * dispatcher, which lives on across tests.
     */
    private final List<ReceiveCallBack> added = new ArrayList<>();

    private class Screen implements ReceiveCallBack {
        final String name;

        Screen(String name) {
            this.name = name;
            added.add(this);
            ParrotMessageDispatcher.getInstance().addListener(this);
        }

        @Override
        public void onRead(String readId) {
        }

        @Override
        public void onReceive(ImMessageData message) {
            heard.add(name);
        }

        @Override
        public void onRefresh(ImMessageData message) {
        }
    }

    @After
    public void tearDown() {
        for (ReceiveCallBack screen : added) {
            ParrotMessageDispatcher.getInstance().removeListener(screen);
        }
    }

    @Test
    public void aScreenThatStopsListeningOnAPushLeavesTheMessageToTheOthers() {
        new Screen("chat") {
            @Override
            public void onReceive(ImMessageData message) {
                super.onReceive(message);
                // Removing itself during the dispatch is the case under test: the two screens
                // registered after it must still be called, and in their order.
                ParrotMessageDispatcher.getInstance().removeListener(this);
            }
        };
        new Screen("list");
        new Screen("other chat");

        // One message only, so each name in heard stands for one delivery and a duplicate would
        // show as a fourth entry.
        ParrotMessageDispatcher.getInstance().dispatchReceive(new ImMessageData());
        assertEquals(Arrays.asList("chat", "list", "other chat"), heard);
    }
}
