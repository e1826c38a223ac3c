package app.speedtest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SecondActionListener implements ActionListener {

    //Who will handle the event, and Do what ???
    private MainWindow owner;

    SecondActionListener(MainWindow owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        owner.saveItemActionPerformed(e);
    }
}
