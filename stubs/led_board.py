#!/usr/bin/env python3
"""A stand-in for the LED board that the app drives over its serial port, for runs here.

It opens a pseudo-terminal and prints the path of its serial end; give that path to the app as
-Dccsvm.serial=PATH. Each light command the app writes (":03,14" and so on, ended by CR LF) is
printed as the light and its state, for example "Red on". A key code typed on standard input
("31" or "32") is sent to the app as the board's keys send it: ":03,31" or ":03,32", ended by CR LF.

    python3 stubs/led_board.py
"""
import os
import select
import sys
import tty

LIGHTS = {"1": "Yellow", "2": "Green 1", "3": "Green 2", "4": "Red"}
STATES = {"1": "on", "2": "off"}
KEYS = ("31", "32")


def describe(command):
    """':03,14' -> 'Red on'; anything else is shown as it came."""
    code = command[4:] if command.startswith(":03,") else ""
    if len(code) == 2 and code[0] in STATES and code[1] in LIGHTS:
        return "%s %s" % (LIGHTS[code[1]], STATES[code[0]])
    return "unknown command %r" % command


def main():
    board, port = os.openpty()
    tty.setraw(port)  # the app's end: no echo, no line editing
    print("LED board on %s (type 31 or 32 and Enter to press a key)" % os.ttyname(port), flush=True)
    received = b""
    while True:
        ready, _, _ = select.select([board, sys.stdin], [], [])
        if board in ready:
            received += os.read(board, 256)
            *commands, received = received.split(b"\r\n")
            for command in commands:
                print(describe(command.decode("ascii", "replace")), flush=True)
        if sys.stdin in ready:
            line = sys.stdin.readline()
            if not line:
                break
            key = line.strip()
            if key in KEYS:
                os.write(board, (":03,%s\r\n" % key).encode("ascii"))
            elif key:
                print("keys are %s" % " and ".join(KEYS), flush=True)
    os.close(port)
    os.close(board)


if __name__ == "__main__":
    main()
