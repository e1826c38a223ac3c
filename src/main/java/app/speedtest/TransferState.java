/*
 * States of one download as set by FileTransfer, its reader thread and the coordinator.
 */
package app.speedtest;

public enum TransferState {
    IDLE,
    CONNECTING, READY_FOR_TRANSFER,
    GO_TRANSFER,GO_ABORT,
    TRANSFER_IN_PROGRES,
    FINISH,
    ERROR_CONNECTING,
    ERROR_TRANSFER
}
