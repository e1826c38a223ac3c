package app.speedtest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ButtonActionListener implements ActionListener {

    private bwmStart owner;

    ButtonActionListener(bwmStart owner) {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        owner.backButton2ActionPerformed(e);
    }
}
