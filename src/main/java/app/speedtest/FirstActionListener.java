package app.speedtest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FirstActionListener implements ActionListener {

    //Who will handle the event, and Do what ???
    private MainWindow owner;

    FirstActionListener(MainWindow owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        owner.startButtonActionPerformed(e);
    }
}
