/*
 * Defines a fixed-shape convolutional network that takes a 4-channel 96×96 tensor and a 1-channel
 * mask and ends in a 4-channel 96×96 result. The constructor creates every tensor first, placing
 * the intermediates back to back in one shared buffer. It then wires the same layer graph twice
 * through processNN, for index 0 and index 1, each time between an input layer and an output
 * layer. The graph pools three times from 96 to 12 and upsamples three times back to 96, joining
 * earlier results along the way. No concat layer is added: two producers write adjacent channel
 * ranges of a parent tensor via setParent, and the next layer reads the parent.
 */
package com.fenriro.tech.demo.nn;

import androidx.annotation.Keep;

import tensor.Tensor;

import layers.ConvLayer;
import layers.InputLayer;
import layers.OutputLayer;
import layers.PoolLayer;
import layers.TensorBuilder;
import layers.UpsamplingLayer;

/**
 * Annotated with androidx Keep so code shrinking leaves this class and its members in place.
 */
@Keep
public class NHW_C4_2019_02_13_EyeIris_96x96_v03_PrunerFine_2019_01_02__0_9967145_00000108686 extends BaseNetwork {
    public NHW_C4_2019_02_13_EyeIris_96x96_v03_PrunerFine_2019_01_02__0_9967145_00000108686(String pathToNet) {
        super(pathToNet);

        TensorBuilder input_builder = LayerFactory.tensorBuilder();
        // The second value is the channel count, as the first convolution's 288 weights (3·3·4·8)
        // confirm.
        input_builder.setShape(1, 4, 96, 96);
        Tensor input = input_builder.build();
        // Like every ...T variable below, this is a second reference to the same tensor, not a
        // copy, so the intermediates passed to the second processNN call are the first call's
        // tensors.
        Tensor inputT = input;
        TensorBuilder mask_builder = LayerFactory.tensorBuilder();
        mask_builder.setShape(1, 1, 96, 96);
        Tensor mask = mask_builder.build();

        // The second pass gets its own input and mask tensors, built like the first ones without
        // setBuffer.
        TensorBuilder inputT_1_builder = LayerFactory.tensorBuilder();
        inputT_1_builder.setShape(1, 4, 96, 96);
        Tensor inputT_1 = inputT_1_builder.build();
        TensorBuilder maskT_1_builder = LayerFactory.tensorBuilder();
        maskT_1_builder.setShape(1, 1, 96, 96);
        Tensor maskT_1 = maskT_1_builder.build();

        // Shared buffer; the intermediate tensors below are placed in it at fixed offsets
        TensorBuilder weights_builder = LayerFactory.tensorBuilder();
        // The placements below tile this buffer with no gaps or overlaps from offset 46080 (start
        // of output) to 663552 (end of convolution); this constructor assigns nothing outside that
        // range.
        weights_builder.setSize(700416);
        Tensor weights = weights_builder.build();

        TensorBuilder pool_0_builder = LayerFactory.tensorBuilder();
        pool_0_builder.setShape(1, 8, 48, 48);
        // The third argument is the element count, 8·48·48 = 18432, and 156672 + 18432 = 175104 is
        // exactly where concat_0 begins, so regions stay adjacent.
        pool_0_builder.setBuffer(weights, 156672, 18432);
        Tensor pool_0 = pool_0_builder.build();
        Tensor pool_0T = pool_0;
        TensorBuilder pool_1_builder = LayerFactory.tensorBuilder();
        pool_1_builder.setShape(1, 12, 24, 24);
        pool_1_builder.setBuffer(weights, 221184, 6912);
        Tensor pool_1 = pool_1_builder.build();
        Tensor pool_1T = pool_1;
        TensorBuilder encoder_conv_2_0_M_builder = LayerFactory.tensorBuilder();
        encoder_conv_2_0_M_builder.setShape(1, 32, 24, 24);
        encoder_conv_2_0_M_builder.setBuffer(weights, 228096, 18432);
        Tensor encoder_conv_2_0_M = encoder_conv_2_0_M_builder.build();
        Tensor encoder_conv_2_0_MT = encoder_conv_2_0_M;
        TensorBuilder mid_conv_0_M_builder = LayerFactory.tensorBuilder();
        mid_conv_0_M_builder.setShape(1, 64, 12, 12);
        mid_conv_0_M_builder.setBuffer(weights, 281088, 9216);
        Tensor mid_conv_0_M = mid_conv_0_M_builder.build();
        Tensor mid_conv_0_MT = mid_conv_0_M;
        TensorBuilder mid_conv_1_M_builder = LayerFactory.tensorBuilder();
        mid_conv_1_M_builder.setShape(1, 64, 12, 12);
        mid_conv_1_M_builder.setBuffer(weights, 290304, 9216);
        Tensor mid_conv_1_M = mid_conv_1_M_builder.build();
        Tensor mid_conv_1_MT = mid_conv_1_M;
        TensorBuilder decoder_conv_2_0_M_builder = LayerFactory.tensorBuilder();
        decoder_conv_2_0_M_builder.setShape(1, 32, 12, 12);
        decoder_conv_2_0_M_builder.setBuffer(weights, 299520, 4608);
        Tensor decoder_conv_2_0_M = decoder_conv_2_0_M_builder.build();
        Tensor decoder_conv_2_0_MT = decoder_conv_2_0_M;
        TensorBuilder upsampling_2_builder = LayerFactory.tensorBuilder();
        upsampling_2_builder.setShape(1, 64, 12, 12);
        // These 64 channels are the join of decoder_conv_2_1_M (channels 0–31) and pool_2
        // (channels 32–63), laid out over the same 9216 elements.
        upsampling_2_builder.setBuffer(weights, 271872, 9216);
        Tensor upsampling_2 = upsampling_2_builder.build();
        Tensor upsampling_2T = upsampling_2;
        TensorBuilder decoder_conv_2_1_M_builder = LayerFactory.tensorBuilder();
        decoder_conv_2_1_M_builder.setShape(1, 32, 12, 12);
        decoder_conv_2_1_M_builder.setBuffer(weights, 271872, 4608);
        // The child starts at the parent's own offset 271872 and covers 32·12·12 = 4608 elements,
        // matching parent channel 0.
        decoder_conv_2_1_M_builder.setParent(upsampling_2, 0);
        Tensor decoder_conv_2_1_M = decoder_conv_2_1_M_builder.build();
        Tensor decoder_conv_2_1_MT = decoder_conv_2_1_M;
        TensorBuilder pool_2_builder = LayerFactory.tensorBuilder();
        pool_2_builder.setShape(1, 32, 12, 12);
        pool_2_builder.setBuffer(weights, 276480, 4608);
        // The buffer offset and parent channel must agree: 271872 + 32 channels · 144 = 276480, so
        // changing one without the other would make the two views disagree.
        pool_2_builder.setParent(upsampling_2, 32);
        Tensor pool_2 = pool_2_builder.build();
        Tensor pool_2T = pool_2;
        TensorBuilder upsampling_1_builder = LayerFactory.tensorBuilder();
        upsampling_1_builder.setShape(1, 64, 24, 24);
        upsampling_1_builder.setBuffer(weights, 304128, 36864);
        Tensor upsampling_1 = upsampling_1_builder.build();
        Tensor upsampling_1T = upsampling_1;
        TensorBuilder concat_1_builder = LayerFactory.tensorBuilder();
        concat_1_builder.setShape(1, 44, 24, 24);
        // The 44 channels are decoder_conv_1_0_M (12) followed by encoder_conv_2_1_M (32).
        concat_1_builder.setBuffer(weights, 246528, 25344);
        Tensor concat_1 = concat_1_builder.build();
        Tensor concat_1T = concat_1;
        TensorBuilder decoder_conv_1_0_M_builder = LayerFactory.tensorBuilder();
        decoder_conv_1_0_M_builder.setShape(1, 12, 24, 24);
        decoder_conv_1_0_M_builder.setBuffer(weights, 246528, 6912);
        decoder_conv_1_0_M_builder.setParent(concat_1, 0);
        Tensor decoder_conv_1_0_M = decoder_conv_1_0_M_builder.build();
        Tensor decoder_conv_1_0_MT = decoder_conv_1_0_M;
        TensorBuilder encoder_conv_2_1_M_builder = LayerFactory.tensorBuilder();
        encoder_conv_2_1_M_builder.setShape(1, 32, 24, 24);
        encoder_conv_2_1_M_builder.setBuffer(weights, 253440, 18432);
        // 246528 + 12 channels · 576 = 253440, matching parent channel 12.
        encoder_conv_2_1_M_builder.setParent(concat_1, 12);
        Tensor encoder_conv_2_1_M = encoder_conv_2_1_M_builder.build();
        Tensor encoder_conv_2_1_MT = encoder_conv_2_1_M;
        TensorBuilder upsampling_0_builder = LayerFactory.tensorBuilder();
        upsampling_0_builder.setShape(1, 44, 48, 48);
        upsampling_0_builder.setBuffer(weights, 340992, 101376);
        Tensor upsampling_0 = upsampling_0_builder.build();
        Tensor upsampling_0T = upsampling_0;
        TensorBuilder concat_0_builder = LayerFactory.tensorBuilder();
        concat_0_builder.setShape(1, 20, 48, 48);
        // The 20 channels are decoder_conv_0_0_M (8) followed by encoder_conv_1_0_M (12).
        concat_0_builder.setBuffer(weights, 175104, 46080);
        Tensor concat_0 = concat_0_builder.build();
        Tensor concat_0T = concat_0;
        TensorBuilder decoder_conv_0_0_M_builder = LayerFactory.tensorBuilder();
        decoder_conv_0_0_M_builder.setShape(1, 8, 48, 48);
        decoder_conv_0_0_M_builder.setBuffer(weights, 175104, 18432);
        decoder_conv_0_0_M_builder.setParent(concat_0, 0);
        Tensor decoder_conv_0_0_M = decoder_conv_0_0_M_builder.build();
        Tensor decoder_conv_0_0_MT = decoder_conv_0_0_M;
        TensorBuilder encoder_conv_1_0_M_builder = LayerFactory.tensorBuilder();
        encoder_conv_1_0_M_builder.setShape(1, 12, 48, 48);
        encoder_conv_1_0_M_builder.setBuffer(weights, 193536, 27648);
        // 175104 + 8 channels · 2304 = 193536, matching parent channel 8.
        encoder_conv_1_0_M_builder.setParent(concat_0, 8);
        Tensor encoder_conv_1_0_M = encoder_conv_1_0_M_builder.build();
        Tensor encoder_conv_1_0_MT = encoder_conv_1_0_M;
        TensorBuilder last_conv_0_M_builder = LayerFactory.tensorBuilder();
        last_conv_0_M_builder.setShape(1, 20, 96, 96);
        last_conv_0_M_builder.setBuffer(weights, 442368, 184320);
        Tensor last_conv_0_M = last_conv_0_M_builder.build();
        Tensor last_conv_0_MT = last_conv_0_M;
        TensorBuilder output_builder = LayerFactory.tensorBuilder();
        output_builder.setShape(1, 12, 96, 96);
        // The 12 channels are output_convolution (4) followed by encoder_conv_0_0_M (8); the last
        // convolution reads all of them.
        output_builder.setBuffer(weights, 46080, 110592);
        Tensor output = output_builder.build();
        Tensor outputT = output;
        TensorBuilder output_convolution_builder = LayerFactory.tensorBuilder();
        output_convolution_builder.setShape(1, 4, 96, 96);
        output_convolution_builder.setBuffer(weights, 46080, 36864);
        output_convolution_builder.setParent(output, 0);
        Tensor output_convolution = output_convolution_builder.build();
        Tensor output_convolutionT = output_convolution;
        TensorBuilder encoder_conv_0_0_M_builder = LayerFactory.tensorBuilder();
        encoder_conv_0_0_M_builder.setShape(1, 8, 96, 96);
        encoder_conv_0_0_M_builder.setBuffer(weights, 82944, 73728);
        // 46080 + 4 channels · 9216 = 82944, matching parent channel 4.
        encoder_conv_0_0_M_builder.setParent(output, 4);
        Tensor encoder_conv_0_0_M = encoder_conv_0_0_M_builder.build();
        Tensor encoder_conv_0_0_MT = encoder_conv_0_0_M;
        TensorBuilder convolution_builder = LayerFactory.tensorBuilder();
        convolution_builder.setShape(1, 4, 96, 96);
        // This is the final result tensor; both processNN calls write it and both output layers
        // read it.
        convolution_builder.setBuffer(weights, 626688, 36864);
        Tensor convolution = convolution_builder.build();

        // Both input layers share this name and differ only by index.
        InputLayer ic_2 = LayerFactory.inputLayer();
        ic_2.setMask(mask);
        ic_2.setInput(inputT);
        ic_2.setIndex(0);
        ic_2.setName("operation_Iris__input.float32");
        ic_2.build();

        processNN(input,
                pool_0,
                pool_1,
                encoder_conv_2_0_M,
                mid_conv_0_M,
                mid_conv_1_M,
                decoder_conv_2_0_M,
                upsampling_2,
                decoder_conv_2_1_M,
                pool_2,
                upsampling_1,
                concat_1,
                decoder_conv_1_0_M,
                encoder_conv_2_1_M,
                upsampling_0,
                concat_0,
                decoder_conv_0_0_M,
                encoder_conv_1_0_M,
                last_conv_0_M,
                output,
                output_convolution,
                encoder_conv_0_0_M,
                convolution
        );

        // The second setMask argument is 1, the same value getMaskChannel returns.
        OutputLayer oc_2 = LayerFactory.outputLayer();
        oc_2.setInput(convolution);
        oc_2.setMask(mask, 1);
        oc_2.setIndex(0);
        oc_2.setName("operation_Iris__output.float32");
        oc_2.build();

        // Input layer for index 1, bound to the second input and mask tensors.
        InputLayer ic_3 = LayerFactory.inputLayer();
        ic_3.setMask(maskT_1);
        ic_3.setInput(inputT_1);
        ic_3.setIndex(1);
        ic_3.setName("operation_Iris__input.float32");
        ic_3.build();

        // Apart from inputT_1, every argument is the same tensor passed in the first call,
        // convolution included, so both passes write the same buffer regions and result tensor.
        processNN(inputT_1,
                pool_0T,
                pool_1T,
                encoder_conv_2_0_MT,
                mid_conv_0_MT,
                mid_conv_1_MT,
                decoder_conv_2_0_MT,
                upsampling_2T,
                decoder_conv_2_1_MT,
                pool_2T,
                upsampling_1T,
                concat_1T,
                decoder_conv_1_0_MT,
                encoder_conv_2_1_MT,
                upsampling_0T,
                concat_0T,
                decoder_conv_0_0_MT,
                encoder_conv_1_0_MT,
                last_conv_0_MT,
                outputT,
                output_convolutionT,
                encoder_conv_0_0_MT,
                convolution
        );

        // Reads the same convolution tensor as oc_2 but uses maskT_1 and index 1.
        OutputLayer oc_3 = LayerFactory.outputLayer();
        oc_3.setInput(convolution);
        oc_3.setMask(maskT_1, 1);
        oc_3.setIndex(1);
        oc_3.setName("operation_Iris__output.float32");
        oc_3.build();
    }

    // Adds the network layers, reading from label1 and writing the result to label23
    private void processNN(Tensor label1,
                           Tensor label2,
                           Tensor label3,
                           Tensor label4,
                           Tensor label5,
                           Tensor label6,
                           Tensor label7,
                           Tensor label8,
                           Tensor label9,
                           Tensor label10,
                           Tensor label11,
                           Tensor label12,
                           Tensor label13,
                           Tensor label14,
                           Tensor label15,
                           Tensor label16,
                           Tensor label17,
                           Tensor label18,
                           Tensor label19,
                           Tensor label20,
                           Tensor label21,
                           Tensor label22,
                           Tensor label23
    ) {
        // With a 3×3 kernel, padding 1 and stride 1, each convolution here keeps width and height.
        // Weights and biases are packed back to back: each weight offset is the previous bias
        // offset plus its count (288 + 8 = 296), ending at 108304. This layer maps 4 to 8 channels
        // at 96×96. Its output, label22, is channels 4–11 of label20 and is read again by the last
        // convolution, so no later layer may write that region.
        ConvLayer cl_1 = LayerFactory.convLayer();
        cl_1.setInput(label1);
        cl_1.setOutput(label22);
        cl_1.setKernelSize(3, 3);
        cl_1.setPadding(1, 1, 1, 1);
        cl_1.setStride(1, 1);
        cl_1.setActivation(1);
        cl_1.setWeights(0, 288);
        cl_1.setBias(288, 8);
        cl_1.setName("operation_Iris__encoder_conv_0_0_M_M.float32");
        cl_1.build();

        // A 2×2 window with stride 2 halves each side, 96 to 48.
        PoolLayer pl_1 = LayerFactory.poolLayer();
        pl_1.setInput(label22);
        pl_1.setOutput(label2);
        pl_1.setKernelSize(2, 2);
        pl_1.setPadding(0, 0, 0, 0);
        pl_1.setStride(2, 2);
        pl_1.setName("operation_Iris__pool_0.float32");
        pl_1.build();

        // Maps 8 to 12 channels at 48×48 (864 = 9·8·12); label18 is channels 8–19 of label16, so
        // this result reappears in the third upsampling.
        ConvLayer cl_2 = LayerFactory.convLayer();
        cl_2.setInput(label2);
        cl_2.setOutput(label18);
        cl_2.setKernelSize(3, 3);
        cl_2.setPadding(1, 1, 1, 1);
        cl_2.setStride(1, 1);
        cl_2.setActivation(1);
        cl_2.setWeights(296, 864);
        cl_2.setBias(1160, 12);
        cl_2.setName("operation_Iris__encoder_conv_1_0_M_M.float32");
        cl_2.build();

        // Halves 48 to 24 into label3.
        PoolLayer pl_2 = LayerFactory.poolLayer();
        pl_2.setInput(label18);
        pl_2.setOutput(label3);
        pl_2.setKernelSize(2, 2);
        pl_2.setPadding(0, 0, 0, 0);
        pl_2.setStride(2, 2);
        pl_2.setName("operation_Iris__pool_1.float32");
        pl_2.build();

        // Maps 12 to 32 channels at 24×24 (3456 = 9·12·32).
        ConvLayer cl_3 = LayerFactory.convLayer();
        cl_3.setInput(label3);
        cl_3.setOutput(label4);
        cl_3.setKernelSize(3, 3);
        cl_3.setPadding(1, 1, 1, 1);
        cl_3.setStride(1, 1);
        cl_3.setActivation(1);
        cl_3.setWeights(1172, 3456);
        cl_3.setBias(4628, 32);
        cl_3.setName("operation_Iris__encoder_conv_2_0_M_M.float32");
        cl_3.build();

        // Maps 32 to 32 channels (9216 = 9·32·32); label14 is channels 12–43 of label12, kept for
        // the second upsampling.
        ConvLayer cl_4 = LayerFactory.convLayer();
        cl_4.setInput(label4);
        cl_4.setOutput(label14);
        cl_4.setKernelSize(3, 3);
        cl_4.setPadding(1, 1, 1, 1);
        cl_4.setStride(1, 1);
        cl_4.setActivation(1);
        cl_4.setWeights(4660, 9216);
        cl_4.setBias(13876, 32);
        cl_4.setName("operation_Iris__encoder_conv_2_1_M_M.float32");
        cl_4.build();

        // Halves 24 to 12; label10 is channels 32–63 of label8, so the pooled result also fills
        // the upper half of the first upsampling input.
        PoolLayer pl_3 = LayerFactory.poolLayer();
        pl_3.setInput(label14);
        pl_3.setOutput(label10);
        pl_3.setKernelSize(2, 2);
        pl_3.setPadding(0, 0, 0, 0);
        pl_3.setStride(2, 2);
        pl_3.setName("operation_Iris__pool_2.float32");
        pl_3.build();

        // Maps 32 to 64 channels at 12×12 (18432 = 9·32·64).
        ConvLayer cl_5 = LayerFactory.convLayer();
        cl_5.setInput(label10);
        cl_5.setOutput(label5);
        cl_5.setKernelSize(3, 3);
        cl_5.setPadding(1, 1, 1, 1);
        cl_5.setStride(1, 1);
        cl_5.setActivation(1);
        cl_5.setWeights(13908, 18432);
        cl_5.setBias(32340, 64);
        cl_5.setName("operation_Iris__mid_conv_0_M_M.float32");
        cl_5.build();

        // Maps 64 to 64 channels (36864 = 9·64·64).
        ConvLayer cl_6 = LayerFactory.convLayer();
        cl_6.setInput(label5);
        cl_6.setOutput(label6);
        cl_6.setKernelSize(3, 3);
        cl_6.setPadding(1, 1, 1, 1);
        cl_6.setStride(1, 1);
        cl_6.setActivation(1);
        cl_6.setWeights(32404, 36864);
        cl_6.setBias(69268, 64);
        cl_6.setName("operation_Iris__mid_conv_1_M_M.float32");
        cl_6.build();

        // Maps 64 back to 32 channels (18432 = 9·64·32).
        ConvLayer cl_7 = LayerFactory.convLayer();
        cl_7.setInput(label6);
        cl_7.setOutput(label7);
        cl_7.setKernelSize(3, 3);
        cl_7.setPadding(1, 1, 1, 1);
        cl_7.setStride(1, 1);
        cl_7.setActivation(1);
        cl_7.setWeights(69332, 18432);
        cl_7.setBias(87764, 32);
        cl_7.setName("operation_Iris__decoder_conv_2_0_M_M.float32");
        cl_7.build();

        // label9 is channels 0–31 of label8, so once this layer and pl_3 have both written, label8
        // holds this output followed by the pooled result.
        ConvLayer cl_8 = LayerFactory.convLayer();
        cl_8.setInput(label7);
        cl_8.setOutput(label9);
        cl_8.setKernelSize(3, 3);
        cl_8.setPadding(1, 1, 1, 1);
        cl_8.setStride(1, 1);
        cl_8.setActivation(1);
        cl_8.setWeights(87796, 9216);
        cl_8.setBias(97012, 32);
        cl_8.setName("operation_Iris__decoder_conv_2_1_M_M.float32");
        cl_8.build();

        // Doubles 12 to 24 for all 64 channels of label8, writing label11.
        UpsamplingLayer cl_9 = LayerFactory.upsamplingLayer();
        cl_9.setInput(label8);
        cl_9.setOutput(label11);
        cl_9.setScale(2, 2);
        cl_9.setName("operation_Iris__upsampling_2.float32");
        cl_9.build();

        // Maps 64 to 12 channels (6912 = 9·64·12) into channels 0–11 of label12, next to cl_4's
        // output in channels 12–43.
        ConvLayer cl_10 = LayerFactory.convLayer();
        cl_10.setInput(label11);
        cl_10.setOutput(label13);
        cl_10.setKernelSize(3, 3);
        cl_10.setPadding(1, 1, 1, 1);
        cl_10.setStride(1, 1);
        cl_10.setActivation(1);
        cl_10.setWeights(97044, 6912);
        cl_10.setBias(103956, 12);
        cl_10.setName("operation_Iris__decoder_conv_1_0_M_M.float32");
        cl_10.build();

        // Doubles the 44-channel label12 from 24 to 48 into label15.
        UpsamplingLayer cl_11 = LayerFactory.upsamplingLayer();
        cl_11.setInput(label12);
        cl_11.setOutput(label15);
        cl_11.setScale(2, 2);
        cl_11.setName("operation_Iris__upsampling_1.float32");
        cl_11.build();

        // Maps 44 to 8 channels (3168 = 9·44·8) into channels 0–7 of label16, next to cl_2's
        // output in channels 8–19.
        ConvLayer cl_12 = LayerFactory.convLayer();
        cl_12.setInput(label15);
        cl_12.setOutput(label17);
        cl_12.setKernelSize(3, 3);
        cl_12.setPadding(1, 1, 1, 1);
        cl_12.setStride(1, 1);
        cl_12.setActivation(1);
        cl_12.setWeights(103968, 3168);
        cl_12.setBias(107136, 8);
        cl_12.setName("operation_Iris__decoder_conv_0_0_M_M.float32");
        cl_12.build();

        // Doubles the 20-channel label16 from 48 to 96 into label19.
        UpsamplingLayer cl_13 = LayerFactory.upsamplingLayer();
        cl_13.setInput(label16);
        cl_13.setOutput(label19);
        cl_13.setScale(2, 2);
        cl_13.setName("operation_Iris__upsampling_0.float32");
        cl_13.build();

        // Maps 20 to 4 channels at 96×96 (720 = 9·20·4) into channels 0–3 of label20.
        ConvLayer cl_14 = LayerFactory.convLayer();
        cl_14.setInput(label19);
        cl_14.setOutput(label21);
        cl_14.setKernelSize(3, 3);
        cl_14.setPadding(1, 1, 1, 1);
        cl_14.setStride(1, 1);
        cl_14.setActivation(1);
        cl_14.setWeights(107144, 720);
        cl_14.setBias(107864, 4);
        cl_14.setName("operation_Iris__last_conv_0_M_M.float32");
        cl_14.build();

        // Reads all 12 channels of label20, this pass's cl_14 output followed by cl_1's output,
        // and maps them to 4 (432 = 9·12·4). Unlike every other convolution here, it has no
        // setActivation call. Its bias ends at offset 108304.
        ConvLayer cl_15 = LayerFactory.convLayer();
        cl_15.setInput(label20);
        cl_15.setOutput(label23);
        cl_15.setKernelSize(3, 3);
        cl_15.setPadding(1, 1, 1, 1);
        cl_15.setStride(1, 1);
        cl_15.setWeights(107868, 432);
        cl_15.setBias(108300, 4);
        cl_15.setName("operation_Iris__out_convolution.float32");
        cl_15.build();
    }

    /**
     * Matches the 96-wide input shape built in the constructor.
     */
    @Override
    public int getInputSizeX() {
        return 96;
    }

    /**
     * Matches the 96-high input shape built in the constructor.
     */
    @Override
    public int getInputSizeY() {
        return 96;
    }

    /**
     * Returns 1, the same channel value both output layers pass to setMask.
     */
    @Override
    public int getMaskChannel() {
        return 1;
    }
}
