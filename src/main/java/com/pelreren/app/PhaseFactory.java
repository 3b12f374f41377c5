/*
 * Maps a phase id from AppMain to a new instance of the matching PhaseBase subclass, logging which
 * one it builds. Each call constructs a fresh object. PHASE_END and any id without a case give
 * null, and an unknown id also logs an error.
 */
package com.pelreren.app;

import com.pelreren.fw.Log;
import com.pelreren.fw.PhaseBase;

public class PhaseFactory {

	static public PhaseBase createPhase(int phaseId){
		// The value stays null for PHASE_END and for unlisted ids, so the caller receives null in
		// both cases.
		PhaseBase phase = null;

		switch(phaseId){
		case AppMain.PHASE_LOADING:
			Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseLoading");
			phase = new PhaseLoading();
			break;

		case AppMain.PHASE_TITLE:
			Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseTitle");
			phase = new PhaseTitle();
			break;

		case AppMain.PHASE_MENU:
			Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseMenu");
			phase = new PhaseMenu();
			break;

		case AppMain.PHASE_RALLY:
			Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseRally");
			phase = new PhaseRally();
			break;

		case AppMain.PHASE_PLAZA:
			Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhasePlaza");
			phase = new PhasePlaza();
			break;

		case AppMain.PHASE_HELP:
			Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseHelp");
			phase = new PhaseHelp();
			break;

		case AppMain.PHASE_BOOK:
			Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseBook");
			phase = new PhaseBook();
			break;

		case AppMain.PHASE_PARTNER:
			Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhasePartner");
			phase = new PhasePartner();
			break;

		case AppMain.PHASE_OPTION:
			Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseOption");
			phase = new PhaseOption();
			break;

		case AppMain.PHASE_CHARACTER:
			Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseCharacter");
			phase = new PhaseCharacter();
			break;

		case AppMain.PHASE_PUZZLE:
			Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhasePuzzle");
			phase = new PhasePuzzle();
			break;

    	case AppMain.PHASE_TRIALEND:
    		Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseTrialEnd");
    		phase = new PhaseTrialEnd();
    		break;

		case AppMain.PHASE_DEBUG:
			Log.i("[PhaseFactory::createPhase] フェーズ生成 -> PhaseDebug");
			phase = new PhaseDebug();
			break;

		case AppMain.PHASE_END:
			// フェーズなし
			break;

		// An unlisted id logs an error and still returns null, with no exception thrown.
		default:
			Log.e("[PhaseFactory::createPhase] 定義されていないフェーズを作成しようとしました");
			break;
		}

		return phase;
	}

}
