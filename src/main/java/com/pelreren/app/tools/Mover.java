/*
 * Moves one integer point over a number of ticks, advancing once per update() call. The motion is
 * either a single move started with moveLinear, a moveBSpline variant or moveSideQuake, or a queue
 * built with createCommandList and appendCommand and started with startCommandMode. Each move
 * records a start, a target and a duration stored as ticks shifted left by 8. update() counts
 * ticks in timer2, turns progress into an eased value through calcEasing and easingTbl, places x
 * and y along a line or quadratic curve, and snaps to the target when time runs out. Command mode
 * applies setup commands at once and pauses on each move until it finishes.
 */
package com.pelreren.app.tools;

import com.pelreren.fw.Log;
import com.pelreren.fw.Util;

public class Mover {

    /**
     * STEP_ values record what update() is doing: idle, one kind of move, or reading commands.
     */
    public final int STEP_NONE = 1;
    public final int STEP_MOVE_BSPLINE = 3;
    public final int STEP_MOVE_LINEAR = 4;
    public final int STEP_MOVE_SHOOT = 5;
    public final int STEP_MOVE_SIDEQUAKE = 6;
    public final int STEP_COMMAND = 255;

    public static final int MOV_COMMAND_END = -1;
    public static final int MOV_COMMAND_SETPOS = 1;
    public static final int MOV_COMMAND_DELAY = 2;
    public static final int MOV_COMMAND_EASING = 3;
    public static final int MOV_COMMAND_LINEAR = 4;
    public static final int MOV_COMMAND_BSPLINE_OUT = 5;
    public static final int MOV_COMMAND_BSPLINE_IN = 6;
    public static final int MOV_COMMAND_BSPLINE = 7;
    public static final int MOV_COMMAND_SIDEQUAKE = 8;

    /**
     * PARAM_ indices address the six ints of a command row: the command code, then up to five
     * arguments.
     */
    public final int PARAM_COMMAND = 0;
    public final int PARAM_1 = 1;
    public final int PARAM_2 = 2;
    public final int PARAM_3 = 3;
    public final int PARAM_4 = 4;
    public final int PARAM_5 = 5;
    public final int PARAM_MAX = 6;

    public final int FPS_RATE = 8;
    /**
     * Rows from commandIdxStart up to commandIdxEnd are pending; appending advances the end and
     * reading advances the start.
     */
    private int[][] command;
    private int commandIdxStart;
    private int commandIdxEnd;
    private int x;
    private int y;
    private int step;
    private int dstX;
    private int dstY;
    private int speed;
    /**
     * frame is ticks*256, and timer is eased progress on the same 0..frame scale; timer2 counts
     * raw ticks. srcX/srcY hold where the current move began, and cpX/cpY hold the curve's control
     * point.
     */
    private int frame;
    private int timer;
    private int timer2;
    private int srcX;
    private int srcY;
    private int cpX;
    private int cpY;
    private int delay;
    private int easing;

    public final int QUAKETBL_LENGTH = 2;
    /**
     * Side-quake offsets indexed by timer2: the first tick (timer2 1) gives +3, the next -3, and
     * so on.
     */
    public static int quaketbl[] = {
        -3, 3
    };

    private boolean isTrace;
    private int drag;
    private String name;

    /*
     * クランプ(0.0fっぽい)補間
     * 
     * 固定小数点
     * Fx32(fixed32)
     */
    public static int[] easingTbl = {
        /*   0:*/ 0,
        /*   1:*/ 122,
        /*   2:*/ 241,
        /*   3:*/ 358,
        /*   4:*/ 472,
        /*   5:*/ 584,
        /*   6:*/ 694,
        /*   7:*/ 801,
        /*   8:*/ 906,
        /*   9:*/ 1009,
        /*  10:*/ 1110,
        /*  11:*/ 1208,
        /*  12:*/ 1305,
        /*  13:*/ 1399,
        /*  14:*/ 1491,
        /*  15:*/ 1581,
        /*  16:*/ 1668,
        /*  17:*/ 1754,
        /*  18:*/ 1838,
        /*  19:*/ 1919,
        /*  20:*/ 1999,
        /*  21:*/ 2077,
        /*  22:*/ 2152,
        /*  23:*/ 2226,
        /*  24:*/ 2298,
        /*  25:*/ 2368,
        /*  26:*/ 2436,
        /*  27:*/ 2503,
        /*  28:*/ 2567,
        /*  29:*/ 2630,
        /*  30:*/ 2691,
        /*  31:*/ 2750,
        /*  32:*/ 2808,
        /*  33:*/ 2864,
        /*  34:*/ 2918,
        /*  35:*/ 2971,
        /*  36:*/ 3022,
        /*  37:*/ 3072,
        /*  38:*/ 3120,
        /*  39:*/ 3166,
        /*  40:*/ 3211,
        /*  41:*/ 3255,
        /*  42:*/ 3297,
        /*  43:*/ 3337,
        /*  44:*/ 3377,
        /*  45:*/ 3415,
        /*  46:*/ 3451,
        /*  47:*/ 3486,
        /*  48:*/ 3520,
        /*  49:*/ 3553,
        /*  50:*/ 3584,
        /*  51:*/ 3614,
        /*  52:*/ 3643,
        /*  53:*/ 3671,
        /*  54:*/ 3697,
        /*  55:*/ 3723,
        /*  56:*/ 3747,
        /*  57:*/ 3770,
        /*  58:*/ 3793,
        /*  59:*/ 3814,
        /*  60:*/ 3834,
        /*  61:*/ 3853,
        /*  62:*/ 3871,
        /*  63:*/ 3889,
        /*  64:*/ 3905,
        /*  65:*/ 3920,
        /*  66:*/ 3935,
        /*  67:*/ 3949,
        /*  68:*/ 3962,
        /*  69:*/ 3974,
        /*  70:*/ 3985,
        /*  71:*/ 3996,
        /*  72:*/ 4006,
        /*  73:*/ 4015,
        /*  74:*/ 4024,
        /*  75:*/ 4032,
        /*  76:*/ 4039,
        /*  77:*/ 4046,
        /*  78:*/ 4052,
        /*  79:*/ 4058,
        /*  80:*/ 4063,
        /*  81:*/ 4068,
        /*  82:*/ 4072,
        /*  83:*/ 4076,
        /*  84:*/ 4079,
        /*  85:*/ 4082,
        /*  86:*/ 4085,
        /*  87:*/ 4087,
        /*  88:*/ 4089,
        /*  89:*/ 4091,
        /*  90:*/ 4092,
        /*  91:*/ 4093,
        /*  92:*/ 4094,
        /*  93:*/ 4095,
        /*  94:*/ 4095,
        /*  95:*/ 4095,
        /*  96:*/ 4096,
        /*  97:*/ 4096,
        /*  98:*/ 4096,
        /*  99:*/ 4096,
        /*  100:*/ 4096,
    };

    public Mover() {
        init();
    }

    /**
     * Returns to idle with linear easing, no delay and no command list; timer2 and srcX/srcY keep
     * old values, but every move sets them before use.
     */
    public boolean init() {
        x = y = 0;
        step = STEP_NONE;
        dstX = dstY = 0;
        frame = timer = 0;
        cpX = cpY = 0;
        delay = 0;
        easing = 0;

        command = null;
        commandIdxStart = commandIdxEnd = -1;

        isTrace = false;
        name = "";

        return true;
    }

    public void release() {
        if (command != null) {
            for (int i = 0; i < command.length; i++) {
                command[i] = null;
            }
            command = null;
        }
    }

    /**
     * Every row starts as MOV_COMMAND_END with -1 arguments. num caps the queue: a later append
     * beyond num rows throws ArrayIndexOutOfBoundsException, and appending before this method
     * throws NullPointerException. The delay is also cleared.
     */
    public void createCommandList(int num) {
        command = new int[num][];
        for (int i = 0; i < num; i++) {
            command[i] = new int[PARAM_MAX];
            command[i][PARAM_COMMAND] = MOV_COMMAND_END;
            command[i][PARAM_1] = -1;
            command[i][PARAM_2] = -1;
            command[i][PARAM_3] = -1;
            command[i][PARAM_4] = -1;
            command[i][PARAM_5] = -1;
        }
        commandIdxStart = 0;
        commandIdxEnd = 0;
        setDelay(0);
    }

    public void appendCommand(int cmd, int p1) {
        appendCommand(cmd, p1, 0, 0, 0, 0);
    }

    public void appendCommand(int cmd, int p1, int p2) {
        appendCommand(cmd, p1, p2, 0, 0, 0);
    }

    public void appendCommand(int cmd, int p1, int p2, int p3) {
        appendCommand(cmd, p1, p2, p3, 0, 0);
    }

    public void appendCommand(int cmd, int p1, int p2, int p3, int p4) {
        appendCommand(cmd, p1, p2, p3, p4, 0);
    }

    public void appendCommand(int cmd, int p1, int p2, int p3, int p4, int p5) {
        command[commandIdxEnd][PARAM_COMMAND] = cmd;
        command[commandIdxEnd][PARAM_1] = p1;
        command[commandIdxEnd][PARAM_2] = p2;
        command[commandIdxEnd][PARAM_3] = p3;
        command[commandIdxEnd][PARAM_4] = p4;
        command[commandIdxEnd][PARAM_5] = p5;
        commandIdxEnd++;
    }

    /**
     * Only switches mode; the queue is first read on the next update().
     */
    public void startCommandMode() {
        step = STEP_COMMAND;
    }

    public boolean update() {

        if (step == STEP_NONE) {
            return false;
        }

        // Setpos, delay and easing commands apply at once and reading goes on; a move command
        // starts and stops reading. Codes with no case, such as MOV_COMMAND_END, are passed over.
        // The row is consumed either way. If a move started, step now names it, and control falls
        // through so the move's first tick runs in this same call.
        if (step == STEP_COMMAND) {
            boolean bContinue = true;
            while (bContinue && commandIdxStart < commandIdxEnd) {
                switch (command[commandIdxStart][PARAM_COMMAND]) {
                case MOV_COMMAND_SETPOS:
                    setPos(command[commandIdxStart][PARAM_1], command[commandIdxStart][PARAM_2]);
                    break;
                case MOV_COMMAND_DELAY:
                    setDelay(command[commandIdxStart][PARAM_1]);
                    break;
                case MOV_COMMAND_EASING:
                    setEasing(command[commandIdxStart][PARAM_1]);
                    break;
                case MOV_COMMAND_LINEAR:
                    moveLinear(command[commandIdxStart][PARAM_1], command[commandIdxStart][PARAM_2], command[commandIdxStart][PARAM_3]);
                    bContinue = false;
                    break;
                case MOV_COMMAND_BSPLINE_OUT:
                    moveBSplineOut(command[commandIdxStart][PARAM_1], command[commandIdxStart][PARAM_2], command[commandIdxStart][PARAM_3]);
                    bContinue = false;
                    break;
                case MOV_COMMAND_BSPLINE_IN:
                    moveBSplineIn(command[commandIdxStart][PARAM_1], command[commandIdxStart][PARAM_2], command[commandIdxStart][PARAM_3]);
                    bContinue = false;
                    break;
                case MOV_COMMAND_BSPLINE:
                    moveBSpline(command[commandIdxStart][PARAM_1], command[commandIdxStart][PARAM_2],
                            command[commandIdxStart][PARAM_3], command[commandIdxStart][PARAM_4], command[commandIdxStart][PARAM_5]);
                    bContinue = false;
                    break;
                case MOV_COMMAND_SIDEQUAKE:
                    moveSideQuake(command[commandIdxStart][PARAM_1]);
                    bContinue = false;
                    break;
                }
                commandIdxStart++;
            }
            // No move was started (the queue ran out, or its move took no ticks), so there is no
            // timer to run: read on next tick while commands remain, else stop here.
            if (step == STEP_COMMAND) {
                if (commandIdxStart == commandIdxEnd) {
                    step = STEP_NONE;
                }
                return step != STEP_NONE;
            }
        }

        // The delay holds each move before its timing starts, returning true while counting down;
        // once it reaches 0 it stays there until set again.
        if (delay > 0) {
            delay--;
            return true;
        }

        // calcEasing compares raw ticks with the total (frame>>8) and returns eased progress on
        // the 0..frame scale; for a linear move, half the ticks give half of frame.
        timer2++;
        timer = calcEasing(0, frame, timer2, frame >> 8, easing);
        // On the last tick the point snaps to its target. The call returns false unless commands
        // remain, in which case step becomes STEP_COMMAND, true is returned and the next command
        // is read on the following call. A 10-tick move with nothing queued returns true 9 times
        // and false on the 10th.
        if (timer >= frame || timer2 >= (frame >> 8)) {
            step = STEP_NONE;
            x = dstX;
            y = dstY;
            if (commandIdxStart != commandIdxEnd) {
                step = STEP_COMMAND;
            }
        }

        switch (step) {
        case STEP_NONE:
            return false;

        case STEP_MOVE_LINEAR:
            // An axis already at its target is not recomputed, so a move along one axis leaves the
            // other untouched.
            if (x != dstX) {
                x = moveLinearCalc(srcX, dstX, timer, frame);
            }
            if (y != dstY) {
                y = moveLinearCalc(srcY, dstY, timer, frame);
            }
            break;

        case STEP_MOVE_BSPLINE:
            if (x != dstX || x != cpX) {
                x = moveBSplineCalc(srcX, cpX, dstX, timer, frame);
            }
            if (y != dstY || y != cpY) {
                y = moveBSplineCalc(srcY, cpY, dstY, timer, frame);
            }
            break;

        case STEP_MOVE_SIDEQUAKE:
            // Side quake uses raw ticks, not eased progress, and leaves y unchanged; the final
            // snap restores x to where the shake began.
            x = srcX + quaketbl[timer2 % QUAKETBL_LENGTH];
            break;
        }

        if (isTrace) {
            Log.d(String.format("%s:(%d, %d) / %d(%d) / %d",
                    name, x, y, timer, timer2, frame));
        }

        return true;
    }

    /**
     * Easing persists across moves until changed. A negative value eases out: the table rises
     * quickly then flattens, so motion starts fast. A positive value mirrors the table to ease in,
     * and zero is linear.
     */
    public void setEasing(int easing) {
        this.easing = easing;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setPos(int x, int y) {
        setX(x);
        setY(y);
    }

    public void setX(int x) {
        this.x = x;
    }
    public void setY(int y) {
        this.y = y;
    }
    public int getX() {
        return x;
    }
    public int getY() {
        return y;
    }

    /**
     * A frame of 0 jumps at once and leaves step unchanged; in command mode that means the next
     * command is read on the next update. Otherwise the move starts from the current point.
     */
    public void moveLinear(int x, int y, int frame) {

        if (frame == 0) {
            setPos(x, y);

        } else {
            dstX = x;
            dstY = y;
            this.frame = frame << 8;
            this.timer = 0;
            this.timer2 = 0;
            step = STEP_MOVE_LINEAR;
            srcX = this.x;
            srcY = this.y;
        }
    }

    /**
     * With the control point on the destination, the curve is a straight path that starts fast and
     * slows toward the end.
     */
    public void moveBSplineOut(int x, int y, int frame) {
        moveBSpline(x, y, frame, x, y);
    }

    /**
     * With the control point on the start, the path is straight but starts slowly and speeds up.
     */
    public void moveBSplineIn(int x, int y, int frame) {
        moveBSpline(x, y, frame, this.x, this.y);
    }

    public void moveBSpline(int x, int y, int frame, int cpx, int cpy) {
        if (frame == 0) {
            setPos(x, y);

        } else {
            dstX = x;
            dstY = y;
            this.frame = frame << 8;
            this.timer = 0;
            this.timer2 = 0;
            step = STEP_MOVE_BSPLINE;
            srcX = this.x;
            srcY = this.y;
            this.cpX = cpx;
            this.cpY = cpy;
        }
    }

    /**
     * Shakes x in place for frame ticks; y does not change. A frame of 0 does not shake.
     */
    public void moveSideQuake(int frame) {
        if (frame == 0) {
            return;
        }
        dstX = this.x;
        dstY = this.y;
        this.timer = 0;
        this.timer2 = 0;
        this.frame = frame << 8;
        step = STEP_MOVE_SIDEQUAKE;
        srcX = this.x;
        srcY = this.y;
    }

    /**
     * Turns t out of tMax into a fixed-point fraction r, then into a 0..100 percentage index rFx.
     * Negative easing replaces r with easingTbl[rFx], and positive easing with 4096 minus the
     * entry read from the other end, so the two curves mirror each other; zero keeps r. The result
     * scales r across x0..x1.
     */
    private int calcEasing(int x0, int x1, int t, int tMax, int easing) {
        int tFx = Util.intToFx32(t) / tMax;
        int r = Util.fx32ToFx16(tFx);
        int rFx = Util.getFx32Whole(r * 100);

        if (easing < 0) {
            r = easingTbl[rFx];
        } else if (easing > 0) {
            rFx = 100 - rFx;
            r = 4096 - easingTbl[rFx];
        }

        return x0 + Util.getFx32Whole(r * (x1 - x0));
    }


    /**
     * Computes src + (dst-src)*timer/frame in fixed point, so a move from -640 to 0 with timer at
     * half of frame gives -320.
     */
    private int moveLinearCalc(int srcX, int dstX, int timer, int frame) {
        int t = Util.intToFx32(timer) / frame;
        int a = srcX;
        int b = dstX;
        int p = (b - a) * t;
        return Util.getFx32Whole(p + Util.intToFx32(a));
    }

    /**
     * t is timer/frame on the 4096 scale; the three points are combined with the weights (1-t)²,
     * 2t(1-t) and t², a quadratic Bézier curve that begins at src and ends at dst.
     */
    private int moveBSplineCalc(int srcX, int cpX, int dstX, int timer, int frame) {
        short t = Util.fx32ToFx16((timer << 12) / frame);
        int a = srcX;
        int b = cpX;
        int c = dstX;

        short rd = (short)(4096 - t);
        int x = a * Util.getFx16Mul(rd, rd);
        int y = b * Util.getFx16Mul((short)(2*t), (short)(4096 - t));
        int z = c * Util.getFx16Mul(t, t);
        return Util.getFx32Whole(x + y + z);
    }

}
