/*
 * Tests VehicleSimulator directly on SimData's bike, without the activity. Each test starts from
 * freshly written data, a setVehicleType that returns null, and a zero-delay reset that runs only
 * when the main looper is idled. ride then steps the simulator at 60 steps per second, sending a
 * shift only on the first step of each call and clearing the input after every step. Assertions
 * read rpm, shift count, speed and the loader's result codes.
 */
package vehicle.simulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimulatorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private VehicleSimulator sim;
    private final DriveInput input = new DriveInput();

    @Before
    public void load() throws Exception {
        SimData.write(context);
        sim = new VehicleSimulator(context);
        assertNull(sim.setVehicleType(VehicleType.VEHICLE_TYPE_01));
        sim.postDelayedReset(0f);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Steps as MainActivity.tick does: throttle, auto clutch, shift, 1/60 s. */
    private void ride(int throttle, int shift, int ticks) {
        for (int i = 0; i < ticks; i++) {
            input.throttle = throttle;
            input.kickdown = true;
            input.shift = i == 0 ? shift : 0;
            // 0.016666668F is 1/60 of a second as a float.
            sim.update(0.016666668F, input);
            sim.clearInput(input);
        }
    }

    @Test
    public void idlesRevsAndPullsAway() {
        // 120 steps (2 s) with the throttle closed settle at SimData's idle of 1200 rpm.
        ride(0, 0, 120);
        assertEquals(1200, sim.getRpm(), 1);
        // Three seconds at full throttle in neutral pass 11000 of the 12000 rpm maximum.
        ride(100, 0, 180);
        assertTrue(sim.getRpm() > 11000);
        assertTrue(sim.isNearRedline());
        ride(0, 0, 300);
        assertEquals(1200, sim.getRpm(), 1);
        ride(0, 1, 60);
        assertEquals(1, sim.getShiftCount());
        // At 60% throttle in first the bike pulls away, and its speed keeps rising over the next
        // second.
        ride(60, 0, 180);
        assertTrue(sim.getRpm() >= 1500);
        float speed = sim.speedKmh;
        assertTrue(speed > 5);
        ride(60, 0, 60);
        assertTrue(sim.speedKmh > speed);
    }

    @Test
    public void upshiftDropsRpm() {
        ride(0, 1, 1);
        ride(80, 0, 300);
        float before = sim.getRpm();
        // The first step of this call shifts into second, and the rpm falls below the value
        // recorded just before.
        ride(80, 1, 20);
        assertEquals(2, sim.getShiftCount());
        assertTrue(sim.getRpm() < before);
    }

    @Test
    public void refusedDownshifts() {
        ride(0, 1, 1);
        ride(80, 0, 120);
        // Out of first while moving.
        ride(80, -1, 1);
        assertEquals(1, sim.getShiftCount());
        // Into first from high speed in second would over-rev.
        ride(80, 1, 1);
        ride(100, 0, 600);
        ride(100, -1, 1);
        assertEquals(2, sim.getShiftCount());
        // From neutral nothing goes down.
        sim.reset();
        ride(0, -1, 1);
        assertEquals(0, sim.getShiftCount());
    }

    @Test
    public void resetEngineStopsUntilTheDelayedReset() {
        ride(50, 0, 60);
        sim.resetEngine();
        ride(50, 0, 30);
        // After resetEngine the rpm stays at 0 even with the throttle at 50, until the posted
        // reset runs.
        assertEquals(0, sim.getRpm(), 0);
        sim.postDelayedReset(0f);
        shadowOf(Looper.getMainLooper()).idle();
        ride(0, 0, 2);
        assertEquals(1200, sim.getRpm(), 1);
    }

    @Test
    public void loaderResults() throws Exception {
        // NONE has a label of its own and no files (code 1 is for a type with no label).
        assertEquals(4000, sim.setVehicleType(VehicleType.VEHICLE_TYPE_NONE).code);
        // A parameter line with no value gives 2; an unknown key such as Turbo gives 3.
        SimData.file(SimData.dir(context), "CML", "Nmax,12000\nNi\n");
        assertEquals(2, sim.setVehicleType(VehicleType.VEHICLE_TYPE_01).code);
        SimData.file(SimData.dir(context), "CML", "Nmax,12000\nTurbo,1\n");
        assertEquals(3, sim.setVehicleType(VehicleType.VEHICLE_TYPE_01).code);
        // A missing file is an error result, not a throw: the parameter file, then a table.
        assertTrue(new java.io.File(SimData.dir(context), "Vehicle_Type_01_CML.csv").delete());
        // A missing parameter file gives the same 4000 as the type with no files.
        assertEquals(4000, sim.setVehicleType(VehicleType.VEHICLE_TYPE_01).code);
        SimData.file(SimData.dir(context), "CML", SimData.CML);
        // A CR table with only two rows gives 4002.
        SimData.file(SimData.dir(context), "CR", "0,0\n1,10\n");
        assertEquals(4002, sim.setVehicleType(VehicleType.VEHICLE_TYPE_01).code);
        assertTrue(new java.io.File(SimData.dir(context), "Vehicle_Type_01_CR.csv").delete());
        assertEquals(4000, sim.setVehicleType(VehicleType.VEHICLE_TYPE_01).code);
    }
}
