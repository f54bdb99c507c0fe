package com.drasalio.lehrerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.drasalio.lehrerapp.model.ModelRepository;

import org.junit.Test;

public class SyncTest extends AppTestBase {

	@Test
	public void firstStartLogsInAndLoadsTheChosenTerm() {
		startLoggedIn();
		assertEquals("1", ModelRepository.getCurrentTerm().getId());
		assertEquals(3, ModelRepository.getCourses().size());
		assertFalse(ModelRepository.getStudents().isEmpty());
		assertFalse(ModelRepository.getAppointments().isEmpty());
		assertFalse(ModelRepository.getCalendarNotes().isEmpty());
	}
}
